/*
 * Joins Swing's TreeNode with iteration over child ActorNodes, the common type of the actor tree.
 */
package edu.tellavik.connjur.wb.gui.component.actortree;

import javax.swing.tree.TreeNode;

public interface ActorNode extends TreeNode, Iterable<ActorNode> {
}
