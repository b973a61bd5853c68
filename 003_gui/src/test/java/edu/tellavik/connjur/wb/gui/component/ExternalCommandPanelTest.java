/*
 * Builds an ExternalCommandPanel from two plain elements and a file element pointing at a
 * temporary .par file, then runs the file's link. It checks that a FileViewer owned by the dialog
 * opens and shows the file's text. The dialog is disposed in a finally block, so the viewer window
 * goes with it even when an assertion fails.
 */
package edu.tellavik.connjur.wb.gui.component;

import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.wb.actor.ExternalCommand;
import edu.tellavik.connjur.wb.gui.dialog.FileViewer;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Test;

/**
 * Needs a display (Xvfb will do); skipped when headless.
 */
public class ExternalCommandPanelTest {

    @Test
    public void clickingAFileOfTheCommandShowsItsText() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File par = File.createTempFile("ExternalCommandPanelTest", ".par");
        par.deleteOnExit();
        FileUtils.writeStringToFile(par, "NDIM 2\n", "US-ASCII");
        JDialog dialog = new JDialog();
        try {
            ExternalCommandPanel panel = new ExternalCommandPanel(Arrays.asList(
                    new ExternalCommand.Element("msa"), new ExternalCommand.Element("with PAR file"),
                    new ExternalCommand.FileElement(par.getName(), par, true)));
            dialog.getContentPane().add(panel);
            // The test expects the file element's link at child index 1 of the panel; it is a
            // Runnable, and invokeAndWait runs it on the event thread and waits for it.
            final FileLabel link = (FileLabel) panel.getComponent(1);
            SwingUtilities.invokeAndWait(link);

            FileViewer viewer = null;
            // Scans the windows the dialog owns and keeps the last FileViewer among them.
            for (Window w : dialog.getOwnedWindows()) {
                if (w instanceof FileViewer) {
                    viewer = (FileViewer) w;
                }
            }
            assertTrue(viewer.isShowing());
            JTextArea text = (JTextArea) ((JScrollPane) viewer.getContentPane().getComponent(0)).getViewport().getView();
            assertTrue(text.getText().contains("NDIM 2"));
        } finally {
            dialog.dispose();
        }
    }
}
