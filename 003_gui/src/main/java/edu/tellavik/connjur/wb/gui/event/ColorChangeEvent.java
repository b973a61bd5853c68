/*
 * Event whose source is a ColorCatalog and whose reason is one item of that catalog.
 */
package edu.tellavik.connjur.wb.gui.event;

import edu.tellavik.connjur.wb.event.ReasonEvent;
import edu.tellavik.connjur.wb.gui.ColorCatalog;

@SuppressWarnings("serial")
public class ColorChangeEvent extends ReasonEvent {

    private final ColorCatalog.Item reason;

    public ColorChangeEvent(ColorCatalog source, ColorCatalog.Item reason) {
        super(source);
        // The item is stored without checks, so a null item is returned as is by getReason.
        this.reason = reason;
    }

    @Override
    public ColorCatalog.Item getReason() {
        return this.reason;
    }

}
