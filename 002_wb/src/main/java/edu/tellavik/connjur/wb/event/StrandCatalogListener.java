/*
 * Receives StrandCatalogEvents when a strand enters or leaves the catalog.
 */
package edu.tellavik.connjur.wb.event;

import java.util.EventListener;

/**
 * Listens to the StrandCatalog.
 */
public interface StrandCatalogListener extends EventListener {
    void catalogChanged(StrandCatalogEvent event);
}
