/*
 * Opens a non-modal window that holds the whole text of a file in a read-only monospaced area. The
 * constructor reads the file in the platform's default charset. If reading fails, it logs a
 * warning and shows the error message in place of the text, so the window still opens. The
 * constructor doesn't make the window visible; that is left to the caller.
 */
package edu.tellavik.connjur.wb.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Shows the text of a file, read-only, in a window of its own.
 */
@SuppressWarnings("serial")
public class FileViewer extends JDialog {

    private static Logger lg = Logger.getLogger(FileViewer.class);

    /**
     * @param owner the dialog the file was chosen in, or null
     * @param file the file to show
     */
    public FileViewer(Dialog owner, File file) {
        // Non-modal, so the owner dialog stays usable while the file is shown.
        super(owner, file.getName(), false);
        String text;
        try {
            text = FileUtils.readFileToString(file, Charset.defaultCharset());
        } catch (IOException e) {
            lg.warn("reading " + file, e);
            // The absolute path says which file failed, even when the caller gave only a relative
            // one.
            text = "Can't read " + file.getAbsolutePath() + ": " + e.getMessage();
        }
        JTextArea area = new JTextArea(text, 25, 80);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
        // Puts the caret, and so the scrolled view, at the start of the file.
        area.setCaretPosition(0);
        getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        // Centres on the owner, or on the screen when the owner is null.
        setLocationRelativeTo(owner);
    }
}
