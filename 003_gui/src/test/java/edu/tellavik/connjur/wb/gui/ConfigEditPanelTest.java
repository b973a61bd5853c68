/*
 * Tests ConfigEditPanel against actors whose configuration attributes are marked by annotations,
 * without showing any window. A client records the last ResultStatus the panel reports. Editors
 * are found by component name, which is the attribute name followed by the dimension index. type
 * puts text into a field and fires its action on the event thread, as pressing Enter does.
 */
package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.wb.NonPersistentActorElement;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.gui.actor.GuiGeneralPreferencesActor;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ConfigEditPanelTest {

    /**
     * The latest status the panel passed to its client; each typed value overwrites it.
     */
    private ResultStatus last;
    private final ConfigEditPanel.ConfigEditClient client = new ConfigEditPanel.ConfigEditClient() {
        public void setResult(ResultStatus rs) {
            last = rs;
        }
    };

    /**
     * @return the component of the name, the attribute's name and dimension for an editor
     */
    static Component find(Container c, String name) {
        // Depth-first search by getName(). Calling name.equals keeps unnamed components, whose
        // name is null, from matching.
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user types the text and presses Enter; then the editors are filled again.
     */
    static void type(final JTextField field, final String text) throws Exception {
        // setText and postActionEvent run on the event thread, and invokeAndWait returns only
        // after the action listeners have handled the value.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                field.setText(text);
                field.postActionEvent();
            }
        });
        // The empty task waits until every event queued before it has run, so the fields are
        // settled before the caller checks them.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    @Test
    public void hiddenAttributeIsLeftOutAndDisabledOneGreyed() {
        ConfigEditPanel panel = new ConfigEditPanel(client, new NonPersistentActorElement(new EditorTestActor()));
        // doSet gets no editor at all; label gets one that is disabled.
        assertNull(find(panel, "doSet0"));
        assertFalse(find(panel, "label0").isEnabled());
        assertTrue(find(panel, "limit0").isEnabled());
    }

    @Test
    public void formulaSetsTheValueAndATypedNumberReplacesIt() throws Exception {
        EditorTestActor actor = new EditorTestActor();
        ConfigEditPanel panel = new ConfigEditPanel(client, new NonPersistentActorElement(actor));
        JTextField field = (JTextField) find(panel, "limit0");

        // A value starting with = is evaluated as a formula, so 3*2 gives 6, and the field keeps
        // the formula text.
        type(field, "=3*2");
        assertTrue(last.isGood());
        assertEquals(6F, actor.getLimit(), 0F);
        assertEquals("=3*2", field.getText());

        // A plain number replaces the formula, and the field is refilled from the float value, so
        // 5 shows as 5.0.
        type(field, "5");
        assertTrue(last.isGood());
        assertEquals(5F, actor.getLimit(), 0F);
        assertEquals("5.0", field.getText());
    }

    @Test
    public void zeroRecentActorsIsRefused() throws Exception {
        GuiGeneralPreferencesActor actor = new GuiGeneralPreferencesActor();
        int before = actor.getNumberRecentActors();
        ConfigEditPanel panel = new ConfigEditPanel(client, new NonPersistentActorElement(actor));

        type((JTextField) find(panel, "numberRecentActors0"), "0");
        // The panel reports the range error and leaves the actor's value as it was.
        assertEquals("numberRecentActors 0 is below the minimum 1", last.getMessage());
        assertEquals(before, actor.getNumberRecentActors());
    }
}
