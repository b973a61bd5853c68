package edu.tellavik.connjur.wb.gui.component;

import java.awt.Window;

/**
 * Interface for companent that impinge on external resources that
 * need to be cleared before component is destroyed
 */
public interface Disposer {

    /**
     * Add a window that will be cleaned up on close.
     * @param window what to clean up
     */
    void addDisposableWindow(Window window);
}
