package edu.tellavik.connjur.wb.gui.component;

import javax.swing.JPopupMenu;

/**
 * Popup menu that that is capable of releasing GUI-related data on close.
 */
public abstract class ClearablePopupMenu extends JPopupMenu {

    /**
     * Eliminate any gui-related data 
     */
    public abstract void clearData();

}
