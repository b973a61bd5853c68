package edu.tellavik.connjur.wb.gui;

import javax.swing.JMenu;

/**
 * This class models the Main Menu.
 *
 * Clients call the setEnable() method to enable/disable
 * the menu items. Default at startup is all disabled.
 * The pulldown menu activation is the menu for the main
 * window.
 */
public enum Menu {
    /**
     * FILE and RECENT have no action method in Client. Each other constant maps to one menuX or
     * editX call. A Provider must accept every constant, since MenuClientPanel.activate passes all
     * of them.
     */
    FILE,
    NEW,
    OPEN,
    /**
     * RECENT's entries are reached through Provider.recentMenu() rather than a Client callback.
     */
    RECENT,
    SAVE,
    SCREENSHOT,
    CUT,
    COPY,
    PASTE,
    DELETE;

    /**
     * Defines the actual menu entry points. The Main Menu
     * will implement this.
     *
     */
    public interface Client {
        /**
         * Client makes dropDown call go through this method
         * so it can tie in to the menu for enableding and
         * disabiling menu items.
         * @param provider Who to notify to do the actual
         * activataion.
         * @param heading Which item to pull down.
         */
        void dropDown(Menu.Provider provider, Menu heading);

        /**
         * This is the client callback when the Client is activated
         * as the provider of the menu and when the menu is
         * being dropdown.
         * We want to immediately set all items to disabled,
         * with the modules actually overriding this with
         * enabled.
         * @param callback Used for enabling and disabiling
         */
        void activate(Menu.Provider callback);

        /**
         * New menu item selected.
         */
        void menuNew();

        /**
         * Open menu item selected.
         */
        void menuOpen();

        /**
         * Save menu item selected.
         */
        void menuSave();

        /**
         * Screenshot menu item selected.
         */
        void menuScreenshot();

        /**
         * Cut menu item selected.
         */
        void editCut();

        /**
         * Copy menu item selected.
         */
        void editCopy();

        /**
         * Paste menu item selected.
         */
        void editPaste();

        /**
         * Delete menu item elected.
         */
        void editDelete();
    } // ends public static interface

    /**
     * Defines the callback for clients to enable/disable
     * items in the menu.
     * Right now the Main Menu of WorkflowBuilder implements this.
     */
    public interface Provider {
        /**
         * Enable or disable the menu item.
         * @param menuItem We need the literal Menu input to know where we're going.
         * @param enabled True enables, false disables.
         */
        void setEnabled(Menu menuItem, boolean enabled);

        /**
         * Recent menu is special so we return the JMenu.
         * @return The actual asked for menu.
         */
        JMenu recentMenu();
    } // end public interface
} // end public enum
