/*
 * Actor container that narrows its active children to those whose text contains a filter string,
 * ignoring case. With no filter set it shows no children at all. All inherited child queries pass
 * through the overridden getCurrentChildren.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * ActorTree container node with a filtering tool
 *
 * Provides a filter function to reveal only the filtered children.
 * The filter is matched case-insensitively.
 */
public class FilteredActorTreeNode extends ActorContainerTreeNode {

    /**
     * Empty means no filter has been applied, and the node then shows no children.
     */
    private String filter = "";

    public FilteredActorTreeNode(String label) {
        super(label);
    }

    /**
     * apply an application filter to this Actor container
     * @param filter - expected case-insensitive filter string
     */
    public void applyFilter(String filter) {
        assert(filter != null);
        // Trims and lower-cases the input, so "  FFT " is stored as "fft"; an input of only blanks
        // trips the assertion.
        this.filter = filter.trim().toLowerCase();
        assert(this.filter.length() > 0);
    }


    /**
     * Like ActorContainerTreeNode super class, but only children
     * matching the filter; empty list if no filter is set
     */
    @Override
    protected ArrayList<ActorNode> getCurrentChildren() {

        assert(filter.equals(filter.toLowerCase()));

        // user-interaction, so target speed is low. Filters could well be constructed on
        // the fly for each call, if cheap enough.
        if (filter.length() > 0) {
            // Starts from the active children in the shared buffer and removes non-matching
            // entries from it in place.
            ArrayList<ActorNode> filtered = super.getCurrentChildren();

            Iterator<ActorNode> iter = filtered.iterator();
            while (iter.hasNext()) {
                ActorTreeNode atn = (ActorTreeNode) iter.next();
                // Matches on the child's toString; with filter "fft", a child "Apply FFT" becomes
                // "apply fft" and is kept.
                String lowerCaseDescription = atn.toString().toLowerCase();
                    // case-insensitive description search
                if (!lowerCaseDescription.contains(filter)) {
                    iter.remove();
                }
            }
            return filtered;
        } else {
            // A fresh empty list, not the shared buffer.
            return new ArrayList<ActorNode>();
        }
    }

}
