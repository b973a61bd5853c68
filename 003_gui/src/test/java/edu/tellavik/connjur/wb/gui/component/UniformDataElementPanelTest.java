/*
 * Fills a UniformDataElementPanel with a two-dimensional set and reads its table to check that row
 * labels and column names follow the format chosen in its combo box. It has no headless check and
 * never shows the panel.
 */
package edu.tellavik.connjur.wb.gui.component;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.gui.FormatLabel;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.Test;

public class UniformDataElementPanelTest {

    /**
     * Depth-first search returning the first component of the type in child order, or null; the
     * first JComboBox found is taken to be the format chooser.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsEachDimensionLabelledAsTheChosenFormatNamesIt() {
        DimInfo[] dims = new DimInfo[2];
        for (int d = 0; d < 2; d++) {
            DimData dd = new DimData();
            dd.setDimension(d);
            // Dimension d gets size 64 * (d + 1) and sweep width 1000 * (d + 1), so the second
            // dimension has 128 points and a width of 2000.
            dd.setSize(64 * (d + 1));
            dd.setDataMode(ExperimentalCollectionMode.COMPLEX);
            dd.setDomain(AnalysisDomain.TIME);
            dd.setSweepWidth(1000F * (d + 1));
            dims[d] = dd;
        }
        UniformDataElementPanel panel = new UniformDataElementPanel();
        panel.setDataElement(new SweepWidthDataElement(dims, true));
        JTable table = find(panel, JTable.class);
        // Row 4 holds the sweep width; column 0 is the row label and column 2 the second
        // dimension, hence 2000F.
        int sw = 4;
        assertEquals("Sweep Width", table.getValueAt(sw, 0));
        assertEquals(2000F, table.getValueAt(sw, 2));

        find(panel, JComboBox.class).setSelectedItem(FormatLabel.VARIAN);
        assertEquals("sw, sw1", table.getValueAt(sw, 0));
        assertEquals("Dimension 2 (ni)", table.getColumnName(2));
    }
}
