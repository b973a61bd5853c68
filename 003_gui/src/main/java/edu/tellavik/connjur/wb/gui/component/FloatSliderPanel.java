/*
 * Edits a float actor setting with a slider whose integer positions from 0 to PRECISION map onto
 * the setting's range, showing the value to DIGITS significant digits. refresh reads the range and
 * chooses a mapping. A closed range is stretched linearly over the slider. An open range keeps the
 * current value near the middle and is rescaled after moves, so the user can keep dragging
 * outward. The inherited setting flag makes stateChanged ignore slider moves made by the code
 * itself.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorConfigFloat;
import edu.tellavik.connjur.wb.NumericRange;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.gui.ConfigEditPanel;
import edu.tellavik.connjur.wb.gui.GuiUtil;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class FloatSliderPanel extends SliderPanel {
    /**
     * Number of slider steps that span a closed range.
     */
    public static final int PRECISION = 1000;
    public static final int DIGITS = 4;
    /**
     * For open ranges, a committed position below OPEN_LOWER_RESET or above OPEN_UPPER_RESET
     * causes recentering at OPEN_DYNAMIC_CENTER.
     */
    private final static int OPEN_LOWER_RESET = 200;
    private final static int OPEN_UPPER_RESET = 800;
    private static final int OPEN_DYNAMIC_CENTER = 500;

    private ActorConfigFloat config;
    /**
     * The value at the slider's reference end: the minimum for closed and open-upper ranges, the
     * maximum for open-lower ranges.
     */
    private float base;
    /**
     * Slider steps per unit of value.
     */
    private double scale;
    private Actor.MinMax<Float> currentRange;

    @SuppressWarnings("unchecked")
    public FloatSliderPanel(ConfigEditPanel.ConfigEditClient client,
            @SuppressWarnings("rawtypes") ActorConfigFloat config) {
        super(client);
        this.config = config;
        slider.setMinimum(0);
        slider.setMaximum(PRECISION);
        refresh();
        slider.addChangeListener(this);
    }


    @Override
    public void refresh() {
        // Skipped while this panel is writing the value itself, so its own config update cannot
        // move the slider mid-change.
        if (setting) {
            return;
        }
        assert config instanceof NumericRange;
        Actor.MinMax<Float> range = config.getRange();
        // The mapping is rebuilt only when the range differs from the last one seen; otherwise
        // only the position and label are updated.
        if (CodeUtil.areDifferent(currentRange,range)) {
            lg.info("range changed");
            currentRange = range;
            interval = Interval.BOTH;
            if (range.min == null) {
                base = range.max;
                interval = Interval.OPEN_LOWER;
                slider.setMajorTickSpacing(OPEN_LOWER_RESET);
                slider.setPaintTicks(true);
                dynamicCenter();
            } else if (range.max != null) {
                base = range.min;
                float valueRange = range.max - range.min;
                // Example: a range of 2 to 6 gives scale 1000 / 4 = 250, so the value 3 sits at
                // position 250.
                scale = PRECISION / valueRange;
            } else {
                base = range.min;
                interval = Interval.OPEN_UPPER;
                slider.setMajorTickSpacing(OPEN_UPPER_RESET);
                slider.setPaintTicks(true);
                dynamicCenter();
            }
            if (lg.isInfoEnabled()) {
                lg.info("scale is " + scale);
            }
        }
        internalSet();
    }


    /**
     * For open-ended ranges, center the slider and re-adjust scale
     * while determined to match original position.
     */
    private void dynamicCenter() {
        // Runs on a later event pass and reads the config value at that time, not when scheduled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                setting = true;
                Float current = (Float) config.getValue();
                // A setting without a value is centred on the fixed end.
                float value = current != null ? current : base;
                switch (interval) {
                case OPEN_UPPER:
                    assert value >= base;
                    // The floor of 1 keeps scale finite when the value equals base. Example: base
                    // 0 and value 20 give scale 500 / 20 = 25, and position 500 maps back to 0 +
                    // 500 / 25 = 20.
                    float dynaRange = Math.max(value - base, 1);
                    scale = OPEN_DYNAMIC_CENTER / dynaRange;
                    slider.setValue(OPEN_DYNAMIC_CENTER);
                    break;
                case OPEN_LOWER:
                    // Example: base 10 and value 4 give scale 500 / 6, and position 500 maps back
                    // to 10 - 500 / (500 / 6) = 4.
                    assert value <= base;
                    dynaRange = Math.max(base - value, 1);
                    scale = OPEN_DYNAMIC_CENTER / dynaRange;
                    slider.setValue(OPEN_DYNAMIC_CENTER);
                    break;
               default:
                    assert false;
               }
                setting = false;
            }
        });
     }

    private void internalSet() {
        // A null config value leaves both the slider and the label untouched.
        if (config.getValue() != null) {
            setting = true;
            float value = (Float) config.getValue();
            updateText(value);
            // The cast truncates toward zero; JSlider clamps positions outside its bounds. Open-lower
            // positions are measured down from PRECISION, as currentPositionValue reads them.
            int scaled;
            if (interval == Interval.OPEN_LOWER) {
                scaled = (int)(PRECISION - (base - value) * scale);
            } else {
                scaled = (int)((value - base) * scale);
            }
            if (lg.isInfoEnabled()) {
                lg.info("setting slider to " + scaled);
            }
            slider.setValue(scaled);
            slider.repaint();
            if (lg.isInfoEnabled()) {
                lg.info("slider now " + slider.getValue() + ", max " + slider.getMaximum());
            }
            setting = false;
        }
    }

    private void textSet() {
        float value = (Float) config.getValue();
        if (lg.isInfoEnabled()) {
            lg.info("setting text to " + value);
        }
        updateText(value);
    }


    private float currentPositionValue(int val) {
        switch (interval) {
        case OPEN_UPPER:
        case BOTH:
            return base + (float) (val / scale);
        case OPEN_LOWER:
            // Open-lower positions are measured down from the top end PRECISION, so moving left
            // lowers the value.
            return base - (float) ((PRECISION - val) / scale);
       default:
            throw new IllegalStateException();
       }
    }


    @Override
    public void stateChanged(ChangeEvent e) {
        assert e.getSource() == slider;
        if (setting) {
            return;
        }
        final int val = slider.getValue();
        if (lg.isInfoEnabled()) {
            lg.info("slider value " + val);
        }

        // The label follows every drag step, but the config is written only once the slider stops
        // adjusting.
        float scaled = currentPositionValue(val);
        updateText(scaled);
        if (slider.getValueIsAdjusting()) {
            return;
        }
        try {
            setting = true;
            // The result goes to the client whatever its status. On success, the label is redrawn
            // from the stored value.
            ResultStatus rs = config.setValue(scaled);
            client.setResult(rs);
            if (rs.isGood()) {
                textSet();
                switch (interval) {
                case OPEN_UPPER:
                case OPEN_LOWER:
                    // Example: releasing at 850 on an open range triggers dynamicCenter, which
                    // puts the value back at 500 with a new scale.
                    if (val > OPEN_UPPER_RESET || val < OPEN_LOWER_RESET) {
                        dynamicCenter();
                    }
                    break;
                case BOTH:
                    // For a closed range, the position is re-derived from the stored value on a
                    // later event pass, after setting has been cleared.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            internalSet();
                        }
                    });
                    break;
                }
            }
        } finally {
            // Clears the flag even if setValue or the client throws.
            setting = false;
        }
    }

    private void updateText(float value) {
        lblValue.setText(GuiUtil.significant(value, DIGITS));
    }

    @Override
    public Object defaultValue() {
        // XXX Make up something
        return null;
    }
}
