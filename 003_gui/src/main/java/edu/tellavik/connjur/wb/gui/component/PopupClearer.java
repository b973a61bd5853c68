/*
 * One-shot listener that, once its popup menu closes, calls clearData on the menu, detaches itself
 * and drops its reference to the menu.
 */
package edu.tellavik.connjur.wb.gui.component;

import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Detect when a popup menu goes from visible to invisible and tell
 * it to clear and gc-able items.
 */
public class PopupClearer implements PopupMenuListener, Runnable {

    private ClearablePopupMenu menu;

    public PopupClearer(ClearablePopupMenu cpm) {
        menu = cpm;
        menu.addPopupMenuListener(this);
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        // Deferred to a later event pass so clearing happens after the menu has finished hiding.
        SwingUtilities.invokeLater(this);
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    @Override
    public void run() {
        menu.clearData();
        // With the listener removed, later closings no longer schedule run, so the menu is cleared
        // at most once through this path.
        menu.removePopupMenuListener(this);
        menu = null;
    }

}
