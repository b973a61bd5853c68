/*
 * Callback interface that is handed the ColorCatalog item given as the reason for a change.
 */
package edu.tellavik.connjur.wb.gui.event;

import edu.tellavik.connjur.wb.gui.ColorCatalog;

import java.util.EventListener;

public interface ColorChangeListener extends EventListener {
    void colorChanged(ColorCatalog.Item reason);
}
