/*
 * Base actor-tree node holding a label, a parent link and an ordered child list. add, insert and
 * remove keep each child's parent pointer in step with the list. The TreeNode queries read the
 * full list, and subclasses override them to filter. A node always allows children and never
 * reports itself as a leaf.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

public abstract class BaseNode implements ActorNode {

    protected ArrayList<ActorNode> children = new ArrayList<ActorNode>();
    private ActorNode parent = null;
    private final String label;

    public BaseNode(String label) {
        this.label = label;
    }

    /**
     * Package-private, so only classes in this package can re-parent nodes.
     */
    void setParent(ActorNode parent) {
        this.parent = parent;
    }

    /**
     * add an item at the end of the child list
     * @param child - item to add
     */
    protected void add(BaseNode child) {
        // The child is appended before the no-parent check, so a failed assertion leaves it in the
        // list.
        children.add(child);
        assert (child.getParent() == null);
        child.setParent(this);
    }

    /**
     * insert an item at some position in the child list
     * @param position - where in list to add
     * @param child - item to add
     */
    protected void insert(int position, BaseNode child) {
        // position must lie between 0 and the current size, or ArrayList throws
        // IndexOutOfBoundsException.
        children.add(position, child);
        assert (child.getParent() == null);
        child.setParent(this);
    }


    /**
     * remove an item from the child list, if present
     * @param child - item to remove
     */
    public void remove(BaseNode child) {
        // Matching uses equals; a child that is absent is ignored and its parent is left
        // unchanged.
        if (children.contains(child)) {
            children.remove(child);
            assert (child.getParent() == this);
            child.setParent(null);
        }
    }


    @Override
    public String toString() {
        return label;
    }

    public Enumeration<ActorNode> children() {
        // Enumerates the full list; subclasses that filter their child queries override this.
        return new OurEnum(children);
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public TreeNode getChildAt(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public int getIndex(TreeNode node) {
        return children.indexOf(node);
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isLeaf() {
        // Reports false even when the node has no children.
        return false;
    }

    protected static class OurEnum implements Enumeration<ActorNode> {

        /**
         * Walks the live list by index, so adding or removing children during enumeration shifts
         * what comes next.
         */
        private int index = 0;
        private ArrayList<ActorNode> array;

        public OurEnum(ArrayList<ActorNode> array) {
            this.array = array;
        }

        public boolean hasMoreElements() {
            return index < array.size();
        }

        public ActorNode nextElement() {
            return array.get(index++);
        }

    }

}
