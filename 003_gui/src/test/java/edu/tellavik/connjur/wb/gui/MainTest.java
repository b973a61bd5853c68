/*
 * Starts the whole program through Main.main, pointed at a database port where nothing listens,
 * and checks the main window's title and menus in demo mode. A second test builds a
 * WorkflowBuilder with INFO logging. Main runs on a daemon thread, and the test polls the frames
 * on the event thread until a visible WorkflowBuilder appears. The database host and port go into
 * the Factory settings before the start. After the INFO test, the Factory's database is reset and
 * every LogWindow is deactivated and disposed.
 */
package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.dataaccess.Factory;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.junit.Assume;
import org.junit.Test;

/**
 * Starts the program through Main with no database answering. Needs a display (Xvfb will do);
 * skipped when headless. The build gives the tests a preferences root of their own, so the
 * database settings changed here are not the user's.
 */
public class MainTest {

    /**
     * Reads the frames on the event thread, and an array carries the result out of the anonymous
     * Runnable. If several are visible, the last one listed wins.
     */
    private static WorkflowBuilder visibleWindow() throws Exception {
        final WorkflowBuilder[] found = new WorkflowBuilder[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Frame f : Frame.getFrames()) {
                    if (f instanceof WorkflowBuilder && f.isVisible()) {
                        found[0] = (WorkflowBuilder) f;
                    }
                }
            }
        });
        return found[0];
    }

    /**
     * Keeps only menu items, so separators and any other components drop out of the list.
     */
    private static List<String> texts(Component[] items) {
        List<String> texts = new ArrayList<String>();
        for (Component c : items) {
            if (c instanceof JMenuItem) {
                texts.add(((JMenuItem) c).getText());
            }
        }
        return texts;
    }

    @Test
    public void startsTheMainWindowInDemoModeWithItsMenus() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Binding port 0 gets a free port from the system. Closing it again leaves a port where
        // nothing answers, so the connection fails, and the title check below expects demo mode.
        ServerSocket unused = new ServerSocket(0);
        int port = unused.getLocalPort();
        unused.close();
        Preferences settings = Factory.settings();
        settings.put(DataAccess.HOST_KEY, "127.0.0.1");
        settings.putInt(DataAccess.PORT_KEY, port);

        // Main shows a modal dialog when the start fails, so it runs on a thread of its own
        Thread start = new Thread(new Runnable() {
            public void run() {
                Main.main(new String[0]);
            }
        });
        // A daemon thread, so that Main blocked in a modal dialog can't keep the JVM running after
        // the tests.
        start.setDaemon(true);
        start.start();
        WorkflowBuilder window = null;
        // Polls every 100 ms, up to 600 times, which is one minute.
        for (int i = 0; i < 600 && window == null; i++) {
            Thread.sleep(100);
            window = visibleWindow();
        }
        assertNotNull("the main window did not appear within a minute", window);
        try {
            assertEquals("DEMO MODE -- CONNJUR Workflow Builder -- DEMO MODE", window.getTitle());
            JMenuBar bar = window.getJMenuBar();
            // The menus are compared by order as well as by text, so bar.getComponent(0) to (3)
            // are then File, Edit, Preferences and Help.
            assertEquals(Arrays.asList("File", "Edit", "Preferences", "Help"), texts(bar.getComponents()));
            assertEquals(Arrays.asList("New", "Open", "Open recent", "Save", "Exit"),
                    texts(((JMenu) bar.getComponent(0)).getMenuComponents()));
            assertEquals(Arrays.asList("Cut", "Copy", "Paste", "Delete"),
                    texts(((JMenu) bar.getComponent(1)).getMenuComponents()));
            assertEquals(Arrays.asList("General preferences ...", "Set colors...", "Background processing",
                    "Select database ...", "Set tool locations ...", "Set look and feel"),
                    texts(((JMenu) bar.getComponent(2)).getMenuComponents()));
            // no Java Log Window without -DSHOWLOGWINDOW
            assertEquals(Arrays.asList("Help", "Send CONNJUR feedback...", "Database Install Script ...", "About..."),
                    texts(((JMenu) bar.getComponent(3)).getMenuComponents()));
        } finally {
            // A final copy, because the anonymous Runnable can capture only final locals.
            final WorkflowBuilder w = window;
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    w.dispose();
                }
            });
        }
    }

    /** with info logging on and no -DSHOWLOGWINDOW the window is built (it shows the log window) */
    @Test
    public void buildsTheWindowWithInfoLoggingOn() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The level is raised before construction, so the constructor takes the path it follows
        // when info logging is on.
        WorkflowBuilder.lg.setLevel(Level.INFO);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    new WorkflowBuilder().dispose();
                }
            });
        } finally {
            // A null level makes the logger inherit its parent's level again.
            WorkflowBuilder.lg.setLevel(null);
            // the window connected with the settings as they were: the next start connects anew
            Factory.setDatabase(null);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Each LogWindow the constructor left is deactivated and disposed, so later
                    // tests don't find it.
                    for (Window w : Window.getWindows()) {
                        if (w instanceof LogWindow) {
                            ((LogWindow) w).deactivate();
                            w.dispose();
                        }
                    }
                }
            });
        }
    }
}
