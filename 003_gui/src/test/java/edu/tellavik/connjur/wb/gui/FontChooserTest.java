package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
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

    /** OK on the chooser opened with a bold italic font gives that font back */
    @Test
    public void okKeepsTheStyleOfTheCurrentFont() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        String face = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()[0].getFontName();
        final Font current = new Font(face, Font.BOLD | Font.ITALIC, 14);
        FutureTask<Font> task = new FutureTask<Font>(new Callable<Font>() {
            public Font call() {
                // the modal dialog runs its own event loop, in which OK is pressed
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof FontChooser && w.isVisible()) {
                                button((FontChooser) w, "OK").doClick();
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
        Font chosen = task.get();
        assertEquals(Font.BOLD | Font.ITALIC, chosen.getStyle());
        assertEquals(14, chosen.getSize());
    }
}
