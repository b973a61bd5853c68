/*
 * A label that behaves as a link to a file. A click schedules run on the event queue, which opens
 * a regular file in a FileViewer owned by the enclosing Dialog, or hands a directory to the
 * desktop. When the file is a directory and the desktop is unsupported, the label is plain text
 * with no mouse listener, so run is never triggered.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.gui.GuiUtil;
import edu.tellavik.connjur.wb.gui.dialog.FileViewer;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Display a label that operates like a hypertext link to open a file from within the GUI.
 * does its best on platforms where a look-and-file can be established, otherwise
 * presents as simple text.  Warning:  broken links may not fail gracefully.
 */
public class FileLabel extends JLabel implements MouseListener, Runnable {
    private File file;

    public FileLabel(String text, File file) {
        this.file = file;
        // Only directories rely on Desktop. Regular files are viewed inside the application, so
        // they always get the blue link text and the click listener.
        if (file.isDirectory() && ! Desktop.isDesktopSupported() ) {
            setText(text);
        } else {
            setText("<html><font color=\"blue\">" + text + "</font></html>");
            addMouseListener(this);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Defers the open to a later event-queue pass instead of doing it inside the mouse
        // callback.
        SwingUtilities.invokeLater(this);
    }

    @Override
    public void run() {
        if (! file.isDirectory()) {
            // Looks up the nearest Dialog containing this label to own the viewer.
            Dialog dlg = GuiUtil.getTypeInHierarchy(Dialog.class, this);
            new FileViewer(dlg, file).setVisible(true);
        } else {
             assert Desktop.isDesktopSupported();
             try {
                Desktop.getDesktop().open(file);
            } catch (IOException e) {
                // A failed open is reported through ExceptionDialog instead of being thrown onto
                // the event thread.
                new ExceptionDialog(e, false);
            }
        }
    }
    /**
     * The remaining mouse callbacks are empty; only clicks act.
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }
    @Override
    public void mouseReleased(MouseEvent e) {
    }
    @Override
    public void mouseEntered(MouseEvent e) {
    }
    @Override
    public void mouseExited(MouseEvent e) {
    }
}
