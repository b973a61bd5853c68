/*
 * Shows an external command as a left-aligned row of labels. Consecutive plain elements are joined
 * with single spaces into one text label, and each element with a file becomes a clickable
 * FileLabel. Calling set again rebuilds the row.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.actor.ExternalCommand;

import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExternalCommandPanel extends JPanel {

    public ExternalCommandPanel(List<ExternalCommand.Element> cmdList) {
        super(new FlowLayout(FlowLayout.LEFT));
        set(cmdList);
    }

    public void set(List<ExternalCommand.Element> cmdList) {
        // Drops the old labels first so that a repeated call replaces the row instead of appending
        // to it.
        removeAll();
        StringBuffer sb = new StringBuffer();
        boolean haveString = false;
        for (ExternalCommand.Element e : cmdList) {
            if (!e.hasFile()) {
                if (haveString) {
                    sb.append(' ');
                } else {
                    haveString = true;
                }
                sb.append(e.toString());
            } else {
                if (haveString) {
                    add(new JLabel(sb.toString()));
                    haveString = false;
                    // Empties the buffer so the next run of plain text starts fresh.
                    // Integer.MAX_VALUE as the end index covers any length.
                    sb.delete(0, Integer.MAX_VALUE);
                }
                JLabel link = new FileLabel(e.embedded().getName(), e.embedded());
                link.setEnabled(true);
                add(link);
            }
        }
        // Flushes any text left after the last file element. For example, elements "ls", a file
        // and "-l" yield a label "ls", a file link, then a label "-l".
        if (haveString) {
            add(new JLabel(sb.toString()));
        }
        revalidate();
    }
}
