/*
 * Shows the dimension metadata of one data element as a table, with a row per Row constant, a
 * first column of parameter names and one column per dimension. The combo box picks the
 * DimInfoLabel whose names are used. Changing it, or calling setDataElement, fires a structure
 * change, so the table rereads its column count and headers from MetaDataModel. The model reads
 * dataElement and the selected format on every call, so these two are the state shared between the
 * panel and its table.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.DimInfoLabel;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.gui.FormatLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the metadata of a data element, one column per dimension. The parameters are labelled
 * as the chosen file format names them (FormatLabel), the program's own names by default.
 */
@SuppressWarnings("serial")
public class UniformDataElementPanel extends JPanel {

    /**
     * The parameters shown, one row each.
     */
    private enum Row {
        NAME, DOMAIN, DATA_MODE, SIZE, SWEEP_WIDTH, SPECTRAL_FREQUENCY, CARRIER_PPM,
        ZERO_ORDER_PHASE, FIRST_ORDER_PHASE, FIRST_SCALE_POINT, NEGATE_IMAGINARIES, SIGN_ALTERNATION;

        /**
         * @return the label of the parameter of dimension index, "" if the format has none
         */
        String label(DimInfoLabel l, int index) {
            // Each case asks the format for its name of the parameter in the given dimension; only
            // SIZE has one fixed label for all formats.
            switch (this) {
            case NAME: return l.getName(index);
            case DOMAIN: return l.getAnalysisDomain(index);
            case DATA_MODE: return l.getDataMode(index);
            case SIZE: return "Size";
            case SWEEP_WIDTH: return l.getSweepWidth(index);
            case SPECTRAL_FREQUENCY: return l.getSpectralFrequency(index);
            case CARRIER_PPM: return l.getCarrierPPM(index);
            case ZERO_ORDER_PHASE: return l.getZeroOrderPhase(index);
            case FIRST_ORDER_PHASE: return l.getFirstOrderPhase(index);
            case FIRST_SCALE_POINT: return l.getFirstScalePoint(index);
            case NEGATE_IMAGINARIES: return l.getNegateImaginaries(index);
            case SIGN_ALTERNATION: return l.getSignAlternation(index);
            default: throw new IllegalStateException();
            }
        }

        /**
         * Returns the parameter's value in one dimension, boxed. The model's column class is
         * Object, so the default renderer shows it as its toString text.
         */
        Object value(DimInfo di) {
            switch (this) {
            case NAME: return di.getName();
            case DOMAIN: return di.getAnalysisDomain();
            case DATA_MODE: return di.getDataMode();
            case SIZE: return di.getSize();
            case SWEEP_WIDTH: return di.getSweepWidth();
            case SPECTRAL_FREQUENCY: return di.getSpectralFrequency();
            case CARRIER_PPM: return di.getCarrierPPM();
            case ZERO_ORDER_PHASE: return di.getZeroOrderPhase();
            case FIRST_ORDER_PHASE: return di.getFirstOrderPhase();
            case FIRST_SCALE_POINT: return di.getFirstScalePoint();
            case NEGATE_IMAGINARIES: return di.isNegateImaginaries();
            case SIGN_ALTERNATION: return di.isSignAlternation();
            default: throw new IllegalStateException();
            }
        }
    }

    private SweepWidthDataElement dataElement;
    private final JLabel descriptionLabel = new JLabel();
    private final JComboBox formatCombo = new JComboBox(FormatLabel.values());
    private final MetaDataModel model = new MetaDataModel();

    @SuppressWarnings("unchecked")
    public UniformDataElementPanel() {
        super(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        top.add(descriptionLabel);
        top.add(new JLabel("Labels:"));
        // The default is selected before the listener is added, so no structure change fires
        // during construction.
        formatCombo.setSelectedItem(FormatLabel.CONNJUR);
        formatCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new format can change both the column headers (axis names) and the parameter
                // names, so the whole structure is refreshed, not just the cell data.
                model.fireTableStructureChanged();
            }
        });
        top.add(formatCombo);
        add(top, BorderLayout.NORTH);
        JTable table = new JTable(model);
        table.getTableHeader().setReorderingAllowed(false);
        // Sizes the view to show every row without scrolling: one row height per Row constant.
        table.setPreferredScrollableViewportSize(new Dimension(500, table.getRowHeight() * Row.values().length));
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * @param de the data element to show, or null for none
     */
    public void setDataElement(SweepWidthDataElement de) {
        // The field is set before the structure change below, so the model reads the new element's
        // dimension count.
        dataElement = de;
        if (de == null) {
            descriptionLabel.setText("No data");
        } else {
            StringBuilder sb = new StringBuilder(de.getDescription());
            if (de.isMetaDataOnly()) {
                sb.append(", metadata only");
            }
            descriptionLabel.setText(sb.toString());
        }
        // The number of dimensions may have changed, so the column set is rebuilt.
        model.fireTableStructureChanged();
    }

    private DimInfoLabel labels() {
        return ((FormatLabel) formatCombo.getSelectedItem()).getDimInfoLabel();
    }

    /**
     * A format names at most four dimensions; beyond them, and where it has no name for a
     * parameter, the program's own name is used.
     */
    private static String label(Row row, DimInfoLabel l, int index) {
        String s = null;
        try {
            s = row.label(l, index);
        } catch (ArrayIndexOutOfBoundsException e) {
            // the format knows no such dimension
        }
        // A null name, an empty one, or a dimension the format doesn't know all fall back to the
        // CONNJUR name for the same dimension.
        if (s == null || s.length() == 0) {
            s = row.label(FormatLabel.CONNJUR.getDimInfoLabel(), index);
        }
        return s;
    }

    private int numberDimensions() {
        // Without a data element there are no dimensions, which leaves the table with only the
        // Parameter column.
        return dataElement == null ? 0 : dataElement.getNumberDimensions();
    }

    private class MetaDataModel extends AbstractTableModel {

        public int getRowCount() {
            return Row.values().length;
        }

        public int getColumnCount() {
            // One extra column holds the parameter names.
            return 1 + numberDimensions();
        }

        @Override
        public String getColumnName(int column) {
            if (column == 0) {
                return "Parameter";
            }
            // Column 1 is dimension index 0, so the headers read "Dimension 1", "Dimension 2" and
            // so on, with the axis label appended when it says more than the number.
            return "Dimension " + column + axis(column - 1);
        }

        /**
         * @return the format's name of the axis, if it is other than its number
         */
        private String axis(int index) {
            String s = null;
            try {
                s = labels().getAxisLabel(index);
            } catch (ArrayIndexOutOfBoundsException e) {
                // the format knows no such dimension
            }
            // An axis label equal to the 1-based number, such as "2" for index 1, adds nothing and
            // is dropped.
            if (s == null || s.length() == 0 || s.equals(Integer.toString(index + 1))) {
                return "";
            }
            return " (" + s + ")";
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            Row row = Row.values()[rowIndex];
            if (columnIndex == 0) {
                // a format may name the parameter differently in each dimension, e.g. sw, sw1
                Set<String> names = new LinkedHashSet<String>();
                // The loop makes at least one pass, so a table with no dimensions still names each
                // parameter. The LinkedHashSet keeps first-seen order and drops repeats, so a name
                // used in every dimension is listed once.
                for (int d = 0; d < Math.max(1, numberDimensions()); d++) {
                    names.add(label(row, labels(), d));
                }
                StringBuilder sb = new StringBuilder();
                for (String n : names) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(n);
                }
                return sb.toString();
            }
            // Only reached when there is a data element, because with none the table has no
            // dimension columns; column 1 maps to dimension 0.
            return row.value(dataElement.getDataByDim(columnIndex - 1));
        }
    }
}
