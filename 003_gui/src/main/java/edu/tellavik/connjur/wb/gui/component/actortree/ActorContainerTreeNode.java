/*
 * Tree node for actor entries that shows only the children reporting isActive. Every child query
 * and iteration goes through getCurrentChildren, which rebuilds a shared list on each call.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.tree.TreeNode;

public class ActorContainerTreeNode extends BaseNode {

    /**
     * A reused buffer: each query clears and refills this same list, so a list returned earlier
     * changes on the next query.
     */
    protected ArrayList<ActorNode> currentChildren = new ArrayList<ActorNode>();
    
    public ActorContainerTreeNode(String label) {
        super(label);
    }

    public void add(ActorTreeNode child) {
        children.add(child);
        // The child is appended before the check, so a failed assertion leaves it in the list.
        assert(child.getParent() == null);
        child.setParent(this);
    }

    protected ArrayList<ActorNode> getCurrentChildren() {
        currentChildren.clear();
        Iterator<ActorNode> iter = children.iterator();
        while (iter.hasNext()) {
            // Every child must be an ActorTreeNode, or the cast throws ClassCastException.
            ActorTreeNode atn = (ActorTreeNode) iter.next();
            if (atn.isActive()) {
                currentChildren.add(atn);
            }
        }
        return currentChildren;
    }

    /**
     * return <em>active</em> children of this node
     */
    @Override
    public Iterator<ActorNode> iterator() {
        return getCurrentChildren().iterator();
    }

    @Override
    public TreeNode getChildAt(int index) {
        // The index counts active children only; with children [A inactive, B active], index 0
        // returns B.
        return getCurrentChildren().get(index);
    }

    @Override
    public int getChildCount() {
        return getCurrentChildren().size();
    }

    @Override
    public int getIndex(TreeNode node) {
        return getCurrentChildren().indexOf(node);
    }

    /**
     * Enumerates a copy, since the next query refills the shared buffer.
     */
    @Override
    public Enumeration<ActorNode> children() {
        return new OurEnum(new ArrayList<ActorNode>(getCurrentChildren()));
    }
}
