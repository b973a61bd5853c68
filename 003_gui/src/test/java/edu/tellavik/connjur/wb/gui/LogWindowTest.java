/*
 * Checks that LogWindow shows log lines only between activate and the window's closing, and that
 * closing hides it. The test takes the text area out of the window's scroll pane. It logs at INFO
 * before activation, while active and after a WINDOW_CLOSING event. After each phase it flushes
 * the event queue, so the text and the visibility are settled before the assertions.
 */
package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Assume;
import org.junit.Test;

/**
 * Needs a display (Xvfb will do); skipped when headless.
 */
public class LogWindowTest {

    /**
     * Runs an empty task and waits for it, so every event queued before it has been handled.
     */
    private static void flushEventQueue() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void showsTheLogWhileActiveAndClosingHidesIt() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Logger logger = Logger.getLogger("LogWindowTest");
        // Setting INFO on this logger lets the info calls below through, whatever the root level
        // is.
        logger.setLevel(Level.INFO);
        LogWindow window = new LogWindow();
        final AtomicBoolean hidden = new AtomicBoolean();
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                hidden.set(true);
            }
        });
        // The test relies on the log text area being the view of the scroll pane that is the
        // content pane's first component.
        JTextArea text = (JTextArea) ((JScrollPane) window.getContentPane().getComponent(0))
                .getViewport().getView();
        try {
            logger.info("before activation");
            window.activate();
            logger.info("while active");
            flushEventQueue();
            assertTrue(window.isVisible());
            // The line is expected as the level padded to five characters, the logger name, a dash
            // and the message.
            assertTrue(text.getText().contains("INFO  LogWindowTest - while active"));
            assertFalse(text.getText().contains("before activation"));

            // the user closes the window
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            logger.info("after closing");
            flushEventQueue();
            assertFalse(window.isVisible());
            assertTrue(hidden.get());
            assertFalse(text.getText().contains("after closing"));
        } finally {
            // Deactivation and disposal run even when an assertion fails.
            window.deactivate();
            window.dispose();
        }
    }
}
