package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Needs a display (Xvfb will do); skipped when headless.
 */
public class FontChooserTest {

    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton found = button((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the chooser on current and presses the button named, or the close control for null */
    private static Font choose(final Font current, final String press) throws Exception {
        FutureTask<Font> task = new FutureTask<Font>(new Callable<Font>() {
            public Font call() {
                // the modal dialog runs its own event loop, in which the button is pressed
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof FontChooser && w.isVisible()) {
                                if (press != null) {
                                    button((FontChooser) w, press).doClick();
                                } else {
                                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                                }
                                return;
                            }
                        }
                        // not shown yet
                        SwingUtilities.invokeLater(this);
                    }
                });
                return FontChooser.chooseFont(null, current);
            }
        });
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** OK on the chooser opened with a bold italic font gives that font back */
    @Test
    public void okKeepsTheStyleOfTheCurrentFont() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        String face = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()[0].getFontName();
        Font chosen = choose(new Font(face, Font.BOLD | Font.ITALIC, 14), "OK");
        assertEquals(Font.BOLD | Font.ITALIC, chosen.getStyle());
        assertEquals(14, chosen.getSize());
    }

    /** Closing the window chooses nothing, as Cancel does */
    @Test
    public void closingTheWindowGivesNoFont() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        String face = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()[0].getFontName();
        assertNull(choose(new Font(face, Font.PLAIN, 14), null));
    }
}
