package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertNotNull;

import edu.tellavik.connjur.wb.Portfolio;

import java.awt.GraphicsEnvironment;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Needs a display (Xvfb will do); skipped when headless.
 */
public class PortfolioViewerTest {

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
}
