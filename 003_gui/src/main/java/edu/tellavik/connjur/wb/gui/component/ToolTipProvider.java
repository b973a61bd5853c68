package edu.tellavik.connjur.wb.gui.component;

/**
 * source of a tool tip text
 */
public interface ToolTipProvider {
    /**
     *
     * @return the tool tip text
     */
    String getToolTip();
}
