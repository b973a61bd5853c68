package edu.tellavik.connjur.wb.event;

import edu.tellavik.connjur.wb.Reconstruction;

/**
 * Fired by a Reconstruction to its {@link ReconstructionListener}s.
 */
@SuppressWarnings("serial")
public class ReconstructionEvent extends ReasonEvent {

    public enum Reason {
        /** a node was added; the event is a {@link ReconstructionChildAddEvent} */
        CHILD_ADDED,
        /** the reconstruction was closed */
        CLOSED
    }

    private final Reason reason;

    public ReconstructionEvent(Reconstruction source, Reason reason) {
        super(source);
        this.reason = reason;
    }

    @Override
    public Reason getReason() {
        return reason;
    }
}
