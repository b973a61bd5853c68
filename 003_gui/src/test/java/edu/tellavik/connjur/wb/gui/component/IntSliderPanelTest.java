/*
 * Checks that an IntSliderPanel for the "count" setting of an EditorTestActor falls back to the
 * middle of its range once the value is cleared.
 */
package edu.tellavik.connjur.wb.gui.component;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.wb.ActorConfigInt;
import edu.tellavik.connjur.wb.NonPersistentActorElement;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.gui.ConfigEditPanel;
import edu.tellavik.connjur.wb.gui.EditorTestActor;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class IntSliderPanelTest {

    private IntSliderPanel panel;

    /** a value cleared after the panel was built shows the middle of the range 5 to 15 */
    @Test
    public void aClearedValueShowsTheMiddleOfTheRange() throws Exception {
        final ActorConfigInt count = (ActorConfigInt) new NonPersistentActorElement(new EditorTestActor())
                .getConfig("count", 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel = new IntSliderPanel(new ConfigEditPanel.ConfigEditClient() {
                    public void setResult(ResultStatus rs) {
                    }
                }, count);
                // Clearing and refreshing happen in the same event-thread task right after
                // construction, so only refresh sees null; (5 + 15) / 2 gives the expected 10,
                // shown as "10".
                count.setValue(null);
                panel.refresh();
            }
        });
        assertEquals(10, panel.defaultValue());
        assertEquals("10", panel.lblValue.getText());
    }
}
