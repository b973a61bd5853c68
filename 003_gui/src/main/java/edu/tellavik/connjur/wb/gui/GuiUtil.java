package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.core.UserNotifier;

import java.awt.Component;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Static helpers of the GUI.
 */
public final class GuiUtil {

    private GuiUtil() {
    }

    /**
     * A screen other than the default one, if the machine has one.
     */
    public static class SecondScreen {
        /**
         * true if there is a second screen
         */
        public final boolean isSecondary;
        /**
         * the second screen, or null if there is none
         */
        public final GraphicsDevice device;

        SecondScreen(GraphicsDevice device) {
            this.isSecondary = device != null;
            this.device = device;
        }
    }

    /**
     * @return the first screen that is not the default one
     */
    public static SecondScreen findSecond() {
        if (GraphicsEnvironment.isHeadless()) {
            return new SecondScreen(null);
        }
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice main = ge.getDefaultScreenDevice();
        for (GraphicsDevice device : ge.getScreenDevices()) {
            if (device.getType() == GraphicsDevice.TYPE_RASTER_SCREEN && !device.equals(main)) {
                return new SecondScreen(device);
            }
        }
        return new SecondScreen(null);
    }

    /**
     * @return the component itself or its nearest ancestor of the type, or null if none is
     */
    public static <T> T getTypeInHierarchy(Class<T> type, Component component) {
        for (Component c = component; c != null; c = c.getParent()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        return null;
    }

    /**
     * Formats a user message as an HTML block of its own; a message of any severity but INFO is
     * shown in red. The message may itself hold HTML.
     */
    public static String htmlFormat(String msg, UserNotifier.Severity severity) {
        if (severity == UserNotifier.Severity.INFO) {
            return "<div>" + msg + "</div>";
        }
        return "<div><font color=\"red\">" + msg + "</font></div>";
    }

    /**
     * @return the value rounded to the number of significant digits, without trailing zeros,
     * e.g. 3.14159 to 4 digits gives "3.142" and 2.5 gives "2.5"
     */
    public static String significant(float value, int digits) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return Float.toString(value);
        }
        BigDecimal rounded = new BigDecimal(Float.toString(value)).round(new MathContext(digits));
        return rounded.stripTrailingZeros().toPlainString();
    }
}
