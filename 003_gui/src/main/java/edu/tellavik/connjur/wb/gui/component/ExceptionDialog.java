package edu.tellavik.connjur.wb.gui.component;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

/**
 * Reports an unexpected exception: its message and stack trace. The constructor logs the
 * exception, shows the dialog and, the dialog being modal, returns when the user closes it.
 */
@SuppressWarnings("serial")
public class ExceptionDialog extends JDialog {

    private static Logger lg = Logger.getLogger(ExceptionDialog.class);

    /**
     * @param t the exception to report
     * @param fatal true if the program ends after the dialog closes
     */
    public ExceptionDialog(Throwable t, boolean fatal) {
        super((Frame) null, fatal ? "Fatal error" : "Error", true);
        lg.error(fatal ? "fatal error" : "error", t);

        String what = fatal
                ? "An unexpected error occurred. Workflow Builder will close."
                : "An unexpected error occurred.";
        JLabel label = new JLabel(what);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        getContentPane().add(label, BorderLayout.NORTH);

        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        JTextArea text = new JTextArea(trace.toString(), 15, 70);
        text.setEditable(false);
        text.setCaretPosition(0);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
