package edu.tellavik.connjur.wb;

/**
 * Visits the nodes of a dataflow tree in {@link DataflowNode#traverse(NodeVisitor)}.
 */
public interface NodeVisitor {

	/**
	 * @param node node visited
	 * @return true to go on with the node's successors and the rest of the tree, false to stop
	 */
	public boolean visit(DataflowNode node);
}
