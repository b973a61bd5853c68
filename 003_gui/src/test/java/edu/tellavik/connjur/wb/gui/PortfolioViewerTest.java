/*
 * Opens a PortfolioViewer on the event thread, once on an empty Portfolio and once on an anonymous
 * Portfolio that serves two hand-built data elements. It then checks by label text what the
 * content pane shows. The viewer is created inside invokeAndWait and read from the test thread
 * only after that call returns. Each test disposes the viewer in a finally block, so a failed
 * assertion still closes the window.
 */
package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertNotNull;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.Portfolio;
import edu.tellavik.connjur.wb.SweepWidthDataElement;

import java.awt.GraphicsEnvironment;

import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Needs a display (Xvfb will do); skipped when headless.
 */
public class PortfolioViewerTest {

    /**
     * Written inside the event-thread task and read by the assertions afterwards; invokeAndWait
     * returning is what orders the write before the reads.
     */
    private PortfolioViewer viewer;

    @Test
    public void opensOnAPortfolioWithoutData() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                viewer = new PortfolioViewer(null, new Portfolio());
            }
        });
        try {
            assertNotNull(ActorConfigurationEditorTest.label(viewer.getContentPane(), "No data"));
        } finally {
            viewer.dispose();
        }
    }

    /**
     * Builds a SweepWidthDataElement with the given number of dimensions, each of 64 points,
     * complex and in the time domain, so element(2) is a two-dimensional set.
     */
    private static SweepWidthDataElement element(int dimensions) {
        DimInfo[] dims = new DimInfo[dimensions];
        for (int d = 0; d < dimensions; d++) {
            DimData dd = new DimData();
            dd.setDimension(d);
            dd.setSize(64);
            dd.setDataMode(ExperimentalCollectionMode.COMPLEX);
            dd.setDomain(AnalysisDomain.TIME);
            dims[d] = dd;
        }
        return new SweepWidthDataElement(dims, true);
    }

    /** the data element spinner shows the element it is set to */
    @Test
    public void showsTheElementTheSpinnerNames() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Final so the anonymous Portfolio can capture it; index 0 holds the 1-D element and index
        // 1 the 2-D one, so a spinner value of 1 should select the 2-D set.
        final SweepWidthDataElement[] elements = {element(1), element(2)};
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                viewer = new PortfolioViewer(null, new Portfolio() {
                    public int getNumberDataElements() {
                        return elements.length;
                    }

                    public DataElement getDataElement(int index) {
                        return elements[index];
                    }
                });
                // the spinner sits beside its label
                ((JSpinner) ActorConfigurationEditorTest.label(viewer.getContentPane(), "Data Element")
                        .getParent().getComponent(0)).setValue(1);
            }
        });
        try {
            assertNotNull(ActorConfigurationEditorTest.label(viewer.getContentPane(), "2-D uniform data set"));
        } finally {
            viewer.dispose();
        }
    }
}
