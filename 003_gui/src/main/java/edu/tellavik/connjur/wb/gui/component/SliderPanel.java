/*
 * Abstract base for a configuration editor built around a slider: a value label sits on the left
 * and the JSlider fills the center. Subclasses supply refresh, stateChanged and defaultValue.
 * Focus requests are passed on to the slider.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.gui.ConfigEditPanel;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Base panel for editing a configuration value with a slider
 *
 */

public abstract class SliderPanel extends JPanel implements ChangeListener {

    protected static Logger lg = Logger
    .getLogger(edu.tellavik.connjur.wb.gui.component.SliderPanel.class);
    /**
     * Stored once in the constructor for subclasses to call.
     */
    protected final ConfigEditPanel.ConfigEditClient client;


    // provides some configuration input
    protected JLabel lblValue;
    protected JSlider slider;

    protected boolean setting;

    /**
     * which ends of the slider's value range are allowed
     */
    protected enum Interval {
        BOTH, OPEN_UPPER, OPEN_LOWER
    };

    /**
     * Null unless a subclass assigns it.
     */
    protected Interval interval;

    /**
     * Constructor builds component
     *
     * @param client callback for user changes
     */
    public SliderPanel(ConfigEditPanel.ConfigEditClient client) {
        this.client = client;
        setLayout(new BorderLayout(0, 0));

        lblValue = new JLabel("");
        add(lblValue, BorderLayout.WEST);

        slider = new JSlider();

        slider.requestFocusInWindow();
        add(slider);
    }

    /**
     * pass the focus request on to the slider
     */
    @Override
    public void requestFocus() {
        // Focus goes to the slider rather than to the panel that contains it.
        slider.requestFocus();
    }

    /**
     * update the displayed value
     */
    public abstract void refresh();

    @Override
    public abstract void stateChanged(ChangeEvent e);

    /**
     * @return default value
     */
    abstract public Object defaultValue();

}
