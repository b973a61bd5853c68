/*
 * Drives the modal actor configuration editor on a RangeTestActor through the Swing event thread.
 * open builds the editor with invokeAndWait but shows it with invokeLater, then polls until the
 * dialog is on screen. The tests find fields by component name and buttons and labels by their
 * text, and they type through ConfigEditPanelTest. Each test checks both the actor's value and
 * what the dialog shows. close disposes the editor after each test.
 */
package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.wb.NonPersistentActorElement;
import edu.tellavik.connjur.wb.gui.actor.RangeTestActor;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Needs a display (Xvfb will do); skipped when headless.
 */
public class ActorConfigurationEditorTest {

    private final RangeTestActor actor = new RangeTestActor();
    private ActorConfigurationEditor editor;

    /**
     * Depth-first search of the component tree for the first button with exactly this text;
     * returns null if there is none.
     */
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

    /**
     * @return the label whose text holds the part
     */
    static JLabel label(Container c, String part) {
        // Matches, depth-first, the first label whose text contains the part, so a test can look
        // for a message without its full wording.
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getText().contains(part)) {
                return (JLabel) child;
            }
            if (child instanceof Container) {
                JLabel found = label((Container) child, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void click(String text) throws Exception {
        // The button is found off the event thread but clicked on it, and invokeAndWait returns
        // only after the click's listeners have run.
        final JButton b = button(editor.getContentPane(), text);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /**
     * Opens the modal editor on the actor, as double-clicking it does.
     */
    @Before
    public void open() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                editor = new ActorConfigurationEditor(null, null);
                editor.setActorElement(new NonPersistentActorElement(actor), null);
            }
        });
        // invokeLater rather than invokeAndWait, because setVisible on a modal dialog doesn't
        // return until the dialog closes, which would block this thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editor.setVisible(true);
            }
        });
        // Waits up to 100 × 50 ms, that is five seconds, for the dialog to appear.
        for (int i = 0; i < 100 && !editor.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertTrue(editor.isShowing());
    }

    @After
    public void close() {
        if (editor != null) {
            editor.dispose();
        }
    }

    @Test
    public void refusesAMonthOutOfRangeTakesAGoodOneAndCancelPutsItBack() throws Exception {
        // month0 names the editor of the month attribute in dimension 0.
        JTextField month = (JTextField) ConfigEditPanelTest.find(editor.getContentPane(), "month0");

        ConfigEditPanelTest.type(month, "13");
        // 13 is refused: the actor keeps 6, the field is refilled with 6, and a label reports the
        // maximum.
        assertEquals(6, actor.getMonth());
        assertEquals("6", month.getText());
        JLabel result = label(editor.getContentPane(), "month 13 is above the maximum 12");
        assertTrue(result != null);

        ConfigEditPanelTest.type(month, "7");
        assertEquals(7, actor.getMonth());
        // A good value replaces the message with a single space.
        assertEquals(" ", result.getText());

        click("Cancel");
        // Cancel puts back the 6 the actor had when the editor opened, and disposes the dialog.
        assertEquals(6, actor.getMonth());
        assertFalse(editor.isDisplayable());
    }

    @Test
    public void okKeepsTheEdit() throws Exception {
        JTextField month = (JTextField) ConfigEditPanelTest.find(editor.getContentPane(), "month0");
        ConfigEditPanelTest.type(month, "9");
        click("OK");
        // OK leaves the typed value in the actor and disposes the dialog.
        assertEquals(9, actor.getMonth());
        assertFalse(editor.isDisplayable());
    }
}
