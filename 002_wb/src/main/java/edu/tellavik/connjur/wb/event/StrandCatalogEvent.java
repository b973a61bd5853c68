package edu.tellavik.connjur.wb.event;

import edu.tellavik.connjur.wb.strand.StrandCatalog;

/**
 * Tells that a strand was added to or removed from the StrandCatalog.
 */
@SuppressWarnings("serial")
public class StrandCatalogEvent extends ReasonEvent {

    private final StrandCatalog.StrandCatalogReason reason;

    public StrandCatalogEvent(StrandCatalog source, StrandCatalog.StrandCatalogReason reason) {
        super(source);
        this.reason = reason;
    }

    @Override
    public StrandCatalog.StrandCatalogReason getReason() {
        return reason;
    }
}
