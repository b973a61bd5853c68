/*
 * Category node whose children are subcategories or actor containers. The typed add and insert
 * overloads limit what the public API can attach. Iteration returns every child unfiltered,
 * consistent with the inherited child count and index lookups.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import java.util.Iterator;

public class CategoryTreeNode extends BaseNode {
    
    public CategoryTreeNode(String label) {
        super(label);
    }

    
    /**
     * add another category subnode to this node
     */
    public void add(CategoryTreeNode child) {
        // Parent linking and its assertion happen in BaseNode.add.
        super.add(child);
    }
    
    /**
     * add Actors that belong to this category node
     */
    public void add(ActorContainerTreeNode child) {
        super.add(child);
    }
    
    /**
     * insert another category subnode to this node
     */
    public void insert(int position, CategoryTreeNode child) {
        // position follows the same bounds rule as BaseNode.insert.
        super.insert(position, child);
    }

    /**
     * insert Actors that belong to this category node
     */
    public void insert(int position, ActorContainerTreeNode child) {
        super.insert(position, child);
    }

    /**
     * return <em>all</em> children of this node
     */
    @Override
    public Iterator<ActorNode> iterator() {
        // Returns the live list's iterator, so its remove detaches a child without clearing that
        // child's parent link.
        return children.iterator();
    }
}
