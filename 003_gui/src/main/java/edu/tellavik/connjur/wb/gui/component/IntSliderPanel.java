/*
 * Edits an integer actor setting with a slider whose positions are the values themselves. A closed
 * range becomes the slider's bounds. An open range gets a window from its fixed end to about twice
 * the current distance, at least 10 wide. setScales rebuilds that window whenever a committed
 * value lands in the outer fifth at either side. refresh pulls the range and value from the
 * config, and stateChanged writes user moves back, with the setting flag blocking feedback from
 * programmatic moves.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorConfigInt;
import edu.tellavik.connjur.wb.NumericRange;
import edu.tellavik.connjur.wb.ResultStatus;
import edu.tellavik.connjur.wb.gui.ConfigEditPanel;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

public class IntSliderPanel extends SliderPanel {

    private final ActorConfigInt config;
    private Actor.MinMax<Integer> currentRange;
    /**
     * Shown when the config holds no value: the midpoint of a closed range or the fixed end of an
     * open one. It stays 0 until setScales assigns it, and defaultValue returns it.
     */
    private int defaultValueIfNull;
    /**
     * lowerLimit and upperLimit lie one tick inside each slider end; they are assigned only for
     * open ranges.
     */
    private int upperLimit;
    private int lowerLimit;

    @SuppressWarnings("unchecked")
    public IntSliderPanel(ConfigEditPanel.ConfigEditClient client,
            @SuppressWarnings("rawtypes") ActorConfigInt config) {
        super(client);
        this.config = config;
        refresh();
        slider.addChangeListener(this);
    }

    @Override
    public void refresh() {
        assert config instanceof NumericRange;
        // Raised before any slider change, so that stateChanged ignores the changes refresh makes.
        setting = true;
        Actor.MinMax<Integer> range = config.getRange();
        if (CodeUtil.areDifferent(range,currentRange)) {
            currentRange = range;
            interval = Interval.BOTH;
            // Exactly one missing end selects an open interval; both ends present keep BOTH.
            if (range.min == null) {
                assert range.max != null;
                interval = Interval.OPEN_LOWER;
            }
            if (range.max == null) {
                assert range.min != null;
                interval = Interval.OPEN_UPPER;
            }
            setScales();
        }
        Integer current = (Integer) config.getValue();
        int value;
        if (current != null) {
            value = current;
        } else {
            value = defaultValueIfNull;
        }
        slider.setValue(value);
        lblValue.setText(Integer.toString(value));
        setting = false;
    }

    private void setScales() {
        Integer value = (Integer) config.getValue();
        switch (interval) {
        case BOTH:
            assert currentRange.min != null;
            assert currentRange.max != null;
            slider.setMinimum(currentRange.min);
            slider.setMaximum(currentRange.max);
            // Example: a range of 0 to 9 gives 0 + 9 / 2 = 4.
            defaultValueIfNull = currentRange.min + (currentRange.max - currentRange.min) / 2;
            break;
        case OPEN_UPPER:
            assert currentRange.min != null;
            slider.setMinimum(currentRange.min);
            defaultValueIfNull = currentRange.min;
            if (value != null) {
                int halfRange = value - currentRange.min;
                // Example: min 0 and value 30 give a window of 60, placing the value mid-slider. A
                // value of 2 would give 4, raised to the minimum width of 10.
                int range = Math.max(halfRange * 2, 10);
                slider.setMaximum(currentRange.min + range);
                slider.setValue(value);
            } else {
                slider.setValue(currentRange.min);
                slider.setMaximum(currentRange.min + 10);
            }
            break;
        case OPEN_LOWER:
            assert currentRange.max != null;
            slider.setMaximum(currentRange.max);
            defaultValueIfNull = currentRange.max;
            if (value != null) {
                int halfRange = currentRange.max - value;
                int range = Math.max(halfRange * 2, 10);
                slider.setMinimum(currentRange.max - range);
                slider.setValue(value);
            } else {
                slider.setValue(currentRange.max);
                slider.setMinimum(currentRange.max - 10);
            }
            break;
        default:
            assert false;
        }
        switch (interval) {
        case BOTH:
            break;
        case OPEN_UPPER:
        case OPEN_LOWER:
            int base = slider.getMinimum();
            int range = slider.getMaximum() - base;
            // Example: a window of 0 to 60 gives a tick of 12 and limits 12 and 48. Committing 50
            // passes 48, so setScales widens the window to 0 to 100.
            int tick = range / 5;
            slider.setMajorTickSpacing(tick);
            slider.setPaintTicks(true);
            lowerLimit = base + tick;
            upperLimit = base + tick * 4;
            break;
        default:
            assert false;
        }

    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        assert evt.getSource() == slider;
        if (setting) {
            return;
        }
        final int value = slider.getValue();
        lblValue.setText(Integer.toString(value));
        // Only a released value is written to the config; drag steps update just the label.
        if (slider.getValueIsAdjusting()) return;
        try {
            setting = true;
            ResultStatus rs = config.setValue(value);
            client.setResult(rs);
            // A rejected value makes refresh run later, restoring the slider and label from the
            // config's value. An accepted value on an open range outside the limits rebuilds the
            // window later.
            if (rs.isGood()) {
                if (interval != Interval.BOTH) {
                    if (value < lowerLimit || value > upperLimit) {
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                setScales();
                            }
                        });
                    }
                }
            } else {
                // XXX see what broke
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }
        } finally {
            // Clears the flag even if setValue or the client throws.
            setting = false;
        }
    }

    @Override
    public Object defaultValue() {
        return defaultValueIfNull;
    }
}
