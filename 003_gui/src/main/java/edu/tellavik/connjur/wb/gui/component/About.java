/*
 * Builds a modal About dialog with the logo on the left, three stacked text lines in the centre
 * and a Close button at the bottom right. The Java line is read from JVM system properties when
 * the dialog is built. The constructor only lays out, packs and places the dialog, so the caller
 * must still make it visible.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.gui.ImageFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help &gt; About: the program's name and logo, and the Java it runs on.
 */
@SuppressWarnings("serial")
public class About extends JDialog {

    public About(Frame owner) {
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
        // dialog closes.
        super(owner, "About CONNJUR Workflow Builder", true);

        JLabel logo = new JLabel(new ImageIcon(ImageFactory.get().getLogoImage()));
        logo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(logo, BorderLayout.WEST);

        // Zero rows with one column means one row per label added, each the same height.
        JPanel lines = new JPanel(new GridLayout(0, 1));
        lines.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        lines.add(new JLabel("CONNJUR Workflow Builder"));
        lines.add(new JLabel("Graphical NMR Workflow Processing"));
        lines.add(new JLabel("Java " + System.getProperty("java.version")
                + " (" + System.getProperty("java.vendor") + ")"));
        getContentPane().add(lines, BorderLayout.CENTER);

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // As the default button, Close is triggered by Enter.
        getRootPane().setDefaultButton(close);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Packing first gives the dialog its size, which setLocationRelativeTo needs to centre it
        // over the owner.
        pack();
        setLocationRelativeTo(owner);
    }
}
