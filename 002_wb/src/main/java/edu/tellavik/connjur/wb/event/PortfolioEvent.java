package edu.tellavik.connjur.wb.event;

import edu.tellavik.connjur.wb.Portfolio;

/**
 * Fired by a Portfolio to its {@link PortfolioListener}s.
 */
@SuppressWarnings("serial")
public class PortfolioEvent extends ReasonEvent {

    public enum Reason {
        /** the data elements became metadata only, or stopped being so */
        METADATA_ONLY,
        /** a data element was added, replaced or changed */
        DATA_ELEMENT_CHANGE,
        /** the active dimension changed */
        ACTIVE_DIMENSION_CHANGE,
        /** the persistence type changed */
        TYPE_CHANGE
    }

    private final Reason reason;

    public PortfolioEvent(Portfolio source, Reason reason) {
        super(source);
        this.reason = reason;
    }

    @Override
    public Reason getReason() {
        return reason;
    }
}
