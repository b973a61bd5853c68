/*
 * Checks where a FloatSliderPanel puts its slider for a float setting that has only an upper
 * limit, both with a value and with none. Each test builds the panel on the event thread around
 * the "limit" config of an EditorTestActor. It then waits for the events that construction queued,
 * so slider and label are read in their settled state.
 */
package edu.tellavik.connjur.wb.gui.component;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.wb.ActorConfigFloat;
import edu.tellavik.connjur.wb.NonPersistentActorElement;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.gui.ConfigEditPanel;
import edu.tellavik.connjur.wb.gui.EditorTestActor;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class FloatSliderPanelTest {

    private FloatSliderPanel panel;

    private static void flushEvents() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
    }

    /** the limit setting, below at most 10, on a panel once its events have run */
    private ActorConfigFloat build(Float value) throws Exception {
        // The value is set before the panel exists, so construction is what first positions the
        // slider; the client ignores every result it is sent.
        final ActorConfigFloat limit = (ActorConfigFloat) new NonPersistentActorElement(new EditorTestActor())
                .getConfig("limit", 0);
        limit.setValue(value);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel = new FloatSliderPanel(new ConfigEditPanel.ConfigEditClient() {
                    public void setResult(ResultStatus rs) {
                    }
                }, limit);
            }
        });
        flushEvents();
        return limit;
    }

    @Test
    public void openLowerRangeKeepsTheSliderOnTheValue() throws Exception {
        final ActorConfigFloat limit = build(4F);
        // value 4 below the maximum 10 is centred: 500 slider steps stand for 6
        assertEquals(500, panel.slider.getValue());

        // Only the config changes here; the slider moves once refresh rereads the value on the
        // event thread.
        limit.setValue(2F);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.refresh();
            }
        });
        // 2 is 8 below the maximum: 1000 - 8 * 500 / 6
        assertEquals(333, panel.slider.getValue());
        // 8 * 500 / 6 is about 666.7, leaving about 333.3 of 1000; the label shows the new value
        // as "2", with no decimal part.
        assertEquals("2", panel.lblValue.getText());
    }

    /** without a value the slider is centred on the maximum */
    @Test
    public void openRangeWithoutAValueCentresTheSlider() throws Exception {
        build(null);
        assertEquals(500, panel.slider.getValue());
    }
}
