package edu.tellavik.connjur.wb.event;

import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.Reconstruction;

/**
 * Tells that a node was added to a Reconstruction.
 */
@SuppressWarnings("serial")
public class ReconstructionChildAddEvent extends ReconstructionEvent {

    private final DataflowNode childNode;

    public ReconstructionChildAddEvent(Reconstruction source, DataflowNode childNode) {
        super(source, Reason.CHILD_ADDED);
        this.childNode = childNode;
    }

    /**
     * @return the node that was added
     */
    public DataflowNode getChildNode() {
        return childNode;
    }
}
