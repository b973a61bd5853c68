/*
 * Registers itself with the default toolkit when constructed, then prints every mouse and action
 * event dispatched anywhere in the application to standard error.
 */
package edu.tellavik.connjur.wb.gui.component;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

public class DebugEventMonitor implements AWTEventListener {
    public DebugEventMonitor() {
        Toolkit tk = Toolkit.getDefaultToolkit();
        tk.addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.ACTION_EVENT_MASK);
    }

    @Override
    public void eventDispatched(AWTEvent event) {
        System.err.println(event);
    }
}
