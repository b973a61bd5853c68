package edu.tellavik.connjur.wb.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Window that shows the log as it comes. While active, an appender on the root logger adds each
 * logged event to the window's text. Closing the window deactivates it.
 */
@SuppressWarnings("serial")
public class LogWindow extends JFrame {

    /**
     * Layout of one logged event.
     */
    public static final String PATTERN = "%d{HH:mm:ss} %-5p %c{1} - %m%n";

    private final JTextArea text = new JTextArea(25, 100);

    private final WindowAppender appender = new WindowAppender();

    public LogWindow() {
        super("Java Log Window");
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                deactivate();
            }
        });
        pack();
    }

    /**
     * Shows the window and starts adding logged events to it.
     */
    public void activate() {
        // log4j adds an appender only once, so a second activate changes nothing
        Logger.getRootLogger().addAppender(appender);
        setVisible(true);
    }

    /**
     * Stops adding logged events and hides the window.
     */
    public void deactivate() {
        Logger.getRootLogger().removeAppender(appender);
        setVisible(false);
    }

    /**
     * Appends each event to the text on the event thread, whatever thread logs it.
     */
    private class WindowAppender extends AppenderSkeleton {

        WindowAppender() {
            setLayout(new PatternLayout(PATTERN));
        }

        @Override
        protected void append(LoggingEvent event) {
            StringBuilder sb = new StringBuilder(layout.format(event));
            String[] trace = event.getThrowableStrRep();
            if (trace != null) {
                for (String line : trace) {
                    sb.append(line).append('\n');
                }
            }
            final String entry = sb.toString();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    text.append(entry);
                }
            });
        }

        public void close() {
        }

        public boolean requiresLayout() {
            return true;
        }
    }
}
