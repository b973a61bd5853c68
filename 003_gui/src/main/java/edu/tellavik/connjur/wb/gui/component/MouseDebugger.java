/*
 * Mouse listener that prints every mouse callback and its event to standard error. Each line is
 * prefixed with the identifier given at construction, so output from several attached instances
 * can be told apart.
 */
package edu.tellavik.connjur.wb.gui.component;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A debugging widget that just sendes a mouse trace to the
 * standard error stream
 */
public class MouseDebugger implements MouseListener {
    /**
     * Prefix written before each traced event.
     */
    final String identifier;

    public MouseDebugger(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        System.err.println(identifier + " clicked " + e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        System.err.println(identifier + " entered " + e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        System.err.println(identifier + " exited " + e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        System.err.println(identifier + " pressed " + e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        System.err.println(identifier + " release " + e);
    }
}
