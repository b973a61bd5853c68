/*
 * Filters a workflow traversal down to actor nodes: each NodeForActor goes to the abstract
 * overload, and every other node is passed by with true.
 */
package edu.tellavik.connjur.wb;

/**
 * Specialized NodeVisitor that visits only actor nodes
 */
abstract class ActorNodeVisitor implements NodeVisitor {

    public boolean visit(WorkflowNode node, WorkflowNode parent) {
        if (node instanceof NodeForActor) {
            return visit((NodeForActor) node);
        }

        return true;
    }

    /**
     * visit a node
     * @param node node to visit
     * @return result passed back to the traversal
     */
    abstract boolean visit(NodeForActor node);
}
