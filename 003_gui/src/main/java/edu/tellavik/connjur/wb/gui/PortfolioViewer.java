package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.wb.Portfolio;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.gui.component.UniformDataElementPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class displays an Portfolio along with all
 * its metadata.
 *
 */
public class PortfolioViewer extends JDialog {

    /** JPanel to display the portfolio. This should
     * be changed to deal with NMR or just keep in our
     * own copy. */
    private UniformDataElementPanel dataPanel;
    private JSpinner dataElementSpinner;
    private JLabel activeLabel;
    private JPanel activePanel;
    private JSpinner activeDimensionSpinner;
    private JRadioButton persistentButton;
    private JPanel optionPanel;
    private JLabel elementLabel;
    private JPanel elementPanel;
    private JButton closeButton;
    private JPanel buttonPanel;

    /** The portfolio being displayed. */
    private Portfolio portfolio;

    
    /**
     * Creates all the nested components.
     */
    private void initGUI() {
        try {
            dataPanel = new UniformDataElementPanel();
            // Layout: data in the centre, options on the north, and the element spinner and Close
            // button on the south.
            getContentPane().add(dataPanel, BorderLayout.CENTER);
            buttonPanel = new JPanel();
            buttonPanel.setLayout(new BorderLayout());
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            elementPanel = new JPanel();
            elementPanel.setLayout(new BorderLayout());
            buttonPanel.add(elementPanel, BorderLayout.WEST);
            dataElementSpinner = new JSpinner();
            elementPanel.add(dataElementSpinner, BorderLayout.CENTER);
            elementLabel = new JLabel();
            elementPanel.add(elementLabel, BorderLayout.WEST);
            elementLabel.setText("Data Element");
            closeButton = new JButton();
            buttonPanel.add(closeButton, BorderLayout.EAST);
            closeButton.setText("Close");
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    close();
                }
            });
            optionPanel = new JPanel();
            optionPanel.setLayout(new FlowLayout());
            getContentPane().add(optionPanel, BorderLayout.NORTH);
            persistentButton = new JRadioButton();
            optionPanel.add(persistentButton);
            persistentButton.setText("Store in database");
            activePanel = new JPanel();
            activePanel.setLayout(new BorderLayout());
            activeDimensionSpinner = new JSpinner();
            activePanel.add(activeDimensionSpinner, BorderLayout.CENTER);
            activeLabel = new JLabel();
            activePanel.add(activeLabel, BorderLayout.WEST);
            activeLabel.setText("Active Dimension:");
            optionPanel.add(activePanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new PortfolioViewer.
     * @param owner Who brought us into existence.
     * @param portfolio The actual Data Element this
     * viewer is to display.
     */
    public PortfolioViewer(Frame owner, Portfolio portfolio) {
        // The third argument makes the dialog modeless, so the owner stays usable while it is
        // open.
        super(owner, "Portfolio", false);
        // Must run first, because the lines below use persistentButton, both spinners and
        // dataPanel.
        initGUI();
        this.portfolio = portfolio;
        boolean persistent = portfolio.isPersistent();
        persistentButton.setSelected(persistent);
        // An anchor's type is never changed. The box still shows its state but cannot be toggled,
        // matching close().
        if (portfolio.getTypeValue() == Portfolio.Type.ANCHOR) {
            persistentButton.setEnabled(false);
        }
        // The range is 0 to count-1, e.g. 3 elements gives 0..2; an empty portfolio gives 0..0 and
        // shows no element.
        int maxElements = Math.max(portfolio.getNumberDataElements() - 1, 0);
        dataElementSpinner.setModel(new SpinnerNumberModel(0, 0, maxElements, 1));
        dataElementSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    showDataElement();
                }
            });
        int maxDim = portfolio.getNumberDimensions();
        // Converts the 0-based active dimension to the 1-based spinner value. With active 0 of 3
        // dimensions, it shows 1 within 1..3. A portfolio without data has no dimensions; its
        // spinner only shows the active one.
        int active = portfolio.getActiveDimension() + 1; // actual plane
        activeDimensionSpinner.setModel(new SpinnerNumberModel(active, 1, Math.max(maxDim, active), 1));
        // The listener is added after the initial value is set, so construction never calls
        // setDimension.
        activeDimensionSpinner.setEnabled(portfolio.canSetActiveDimension());
        activeDimensionSpinner.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent event) {
                    setDimension();
                }
            });

        // Shows element 0, the spinner's initial value.
        showDataElement();
        Dimension sz = getPreferredSize();
        // Adds 20 pixels to the preferred height.
        sz.height += 20;
        setSize(sz);
    }

    /**
     * Shows the element the data element spinner names, which must be a SweepWidthDataElement;
     * none for an empty portfolio.
     */
    protected void showDataElement() {
        SpinnerNumberModel model = (SpinnerNumberModel)dataElementSpinner.getModel();
        int index = model.getNumber().intValue();
        if (index < portfolio.getNumberDataElements()) {
            dataPanel.setDataElement((SweepWidthDataElement)portfolio.getDataElement(index));
        } else {
            dataPanel.setDataElement(null);
        }
    }

    protected void setDimension() {
        // Reached only from the spinner listener, and the spinner is enabled only when
        // canSetActiveDimension was true.
        assert portfolio.canSetActiveDimension(): "PortfolioViewer.setDimension";
        
        SpinnerNumberModel model = (SpinnerNumberModel)activeDimensionSpinner.getModel();
        int d = model.getNumber().intValue();
        portfolio.setActiveDimension(d - 1); // they're 1 based, backing array 0 based
    }

    /**
     * Called when the close button is pressed. We make
     * the window invisible.
     */
    private void close() {
        // can't change un-persistable
        // to be flownable
        boolean isAnchor = portfolio.getTypeValue() == Portfolio.Type.ANCHOR;
        // The type is written back only through the Close button. The window's own close control
        // hides the dialog without this.
        if (!isAnchor) {
            if (persistentButton.isSelected()) {
                portfolio.setType(Portfolio.Type.PERSISTENT);
            } else {
                portfolio.setType(Portfolio.Type.MEMORY);
            }
        }
        setVisible(false);
        // Each double-click builds a new viewer, so this one is released.
        dispose();
    }
}
