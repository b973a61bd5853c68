package edu.tellavik.connjur.wb.gui;

import javax.swing.JPanel;

/**
 * Base panel whose defaults disable every menu item and ignore every action. Subclasses override
 * the actions they support and enable those items after this disables all.
 */
@SuppressWarnings("serial")
public class MenuClientPanel extends JPanel implements Menu.Client {
    /**
     * Enables menu items when this panel is the main canvas.
     *
     * Initially at startup, all are disabled, thus we use
     * our enable as the opportunity to disable.
     * @param callback Who actually enables/disables the menu items.
     */
    public void activate(Menu.Provider callback) {
        // Every constant is disabled, FILE and RECENT included, so nothing stays enabled from the
        // previously active panel.
        for (Menu m : Menu.values()) {
            callback.setEnabled(m, false);
        }
    }

    /**
     * Default is nothing to do at dropdown.
     * @param provider Unused.
     * @param heading Unused.
     */
    public void dropDown(Menu.Provider provider, Menu heading){
    }

    /**
     * Default is no action.
     */
    public void menuNew() {
    }

    /**
     * Default is no action.
     */
    public void menuOpen() {
    }

    /**
     * Default is no action.
     */
    public void menuSave() {
    }

    /**
     * Default is no action.
     */
    public void menuScreenshot() {
    }

    /**
     * Default is no action.
     */
    public void editCut() {
    }

    /**
     * Default is no action.
     */
    public void editCopy() {
    }

    /**
     * Default is no action.
     */
    public void editPaste() {
    }

    /**
     * Default is no action.
     */
    public void editDelete() {
    }
}
