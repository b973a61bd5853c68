/*
 * Shows progress messages from UserNotifier in a read-only HTML pane, with Pause and Stop buttons
 * that forward to a Client. While active, the panel is registered with UserNotifier: tellUser
 * appends formatted text to an accumulated message, and updateUser replaces a single trailing
 * update line. Both schedule run() on the Swing event thread through invokeLater, and
 * awaitingInvoke keeps that to at most one pending run per burst. The canGo flag is a spin lock
 * shared by tellUser, updateUser and run, guarding message, update and awaitingInvoke.
 * setActive(true) and setActive(false) must alternate; deactivating unregisters the panel and
 * flushes pending text.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.wb.gui.ColorCatalog;
import edu.tellavik.connjur.wb.gui.ElementVisual;
import edu.tellavik.connjur.wb.gui.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Logger;

/**
 * In-place GUI widget to show messages
 *
 */
@SuppressWarnings("serial")
public class RunPanel extends JPanel implements UserNotifier.NotificationProtocol, Runnable {

    /**
     * name of this component
     */
    public static final String NAME = "RunPanel";

    /**
     * name of the scroll pane containing the message display
     */
    public static final String SCROLL_PANE = "scrollPane";

    /**
     * recipient of requests from this component
     *
     */
    public interface Client {
        /**
         * stop processing
         */
        void cease();

        /**
         * terminate all processing
         */
        void terminate();
    }

    /**
     * Receives cease() when Pause is pressed and terminate() when Stop is pressed.
     */
    private final Client client;

    private JEditorPane displayText;
    private JScrollPane scrollPane;
    private JLabel pauseLabel = new JLabel("<html><center>Pause requested<br>"
            + "Processing will stop when current Actors finish<html>");
    /**
     * True means the lock is free: compareAndSet(true, false) claims it and set(true) releases it.
     */
    private AtomicBoolean canGo = new AtomicBoolean(true);
    /**
     * True from the moment run() is queued with invokeLater until that run has written the text,
     * so further notifications only change the buffers and the queued run shows them.
     */
    private boolean awaitingInvoke = false;
    private JButton pauseButton;
    private JButton stopButton;
    /**
     * Last font applied as the body style; null at first, so the first setFontStyle call always
     * applies one.
     */
    private Font currentFont = null;
    /**
     * False after construction, so the first call to setActive must pass true.
     */
    private boolean isActive;

    // accumulate messages here
    // reset to "" when the panel is activated
    private String message = "";

    // or instead of accumulating messages, just replace an update, like Ant
    private StringBuffer update = new StringBuffer();

    /**
     * initial content of the display text area
     */
    private static final String MSG_START = "";

    protected static Logger lg = Logger.getLogger(RunPanel.class);


    /**
     * Constructor
     * @param client recipient of requests from this component
     */
    public RunPanel(Client client) {
        this.client = client;
        setFocusable(true);
        setName(RunPanel.NAME);
        setLayout(new BorderLayout());


        this.scrollPane = new JScrollPane();
        scrollPane.setName(SCROLL_PANE);
        add(scrollPane, BorderLayout.CENTER);

        this.displayText = new JEditorPane();
        displayText.setContentType("text/html");

        displayText.setEditable(false);
        scrollPane.setViewportView(displayText);
        // message is still empty here, so the pane starts blank.
        displayText.setText(message);
        // wrap everything rather than let a line scroll horizontally
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // Allow a user to abort an analysis, while letting
        // the analysis pick a place to do it.
        JPanel buttonPanel = new JPanel();

        pauseButton = new JButton("Pause");
        pauseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doPause();
            }
        });

        stopButton = new JButton("Stop");
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                terminate();
            }
        });

        buttonPanel.add(pauseButton);
        buttonPanel.add(stopButton);
        add(buttonPanel, BorderLayout.NORTH);

        ColorCatalog catalog = ColorCatalog.get();

        displayText.setForeground(catalog.get(ColorCatalog.Item.POPUP_FOREGROUND));
        Color bg = catalog.get(ColorCatalog.Item.POPUP_BACKGROUND);
        setBackground(bg);
        scrollPane.setBackground(bg);
        displayText.setBackground(bg);
        displayText.setEditable(false);

        // The document is already an HTMLDocument, because the content type was set to text/html
        // above.
        setFontStyle();
    }

    private void setFontStyle() {
        // Compares by reference, so an equal but distinct Font object still causes the rule to be
        // added again.
        if (currentFont == ElementVisual.getFont()) {
            // no change - still the same Font
            return;
        }

        currentFont = ElementVisual.getFont();

        // apply the font to the HTML rendering via a body style rule
        Document doc = displayText.getDocument();
        // Only an HTMLDocument has a style sheet; with the text/html content type this is normally
        // true.
        if (doc instanceof HTMLDocument) {
            // don't bother trying to do fancy align and justify

            String bodyRule = "body { font-family: " + currentFont.getFamily() + "; "  +
                "font-size: " + currentFont.getSize() + "pt; }";

            HTMLDocument hdoc = (HTMLDocument) doc;
            // For example, family Dialog at size 12 adds "body { font-family: Dialog; font-size:
            // 12pt; }".
            hdoc.getStyleSheet().addRule(bodyRule);
        }
    }

    /**
     * activate / deactivate this running process
     * The RunPanel (this) is either attached to the process, or not.
     * The panel should be activated when the thread starts running,
     * and deactivated when the thread stops running,
     * for any reason, so that successive calls to setActive(true) are balanced
     * by setActive(false).
     *
     * Any pending notices are flushed before the panel is de-activated.
     *
     * @param active or inactive
     */
    // UserNotifier sends messages to us; they are displayed via run()

    public void setActive(boolean active) {
        // A repeated value changes nothing; the assertion only fires when assertions are enabled.
        if (isActive == active) {
            // calls are expected to be balanced
            assert(false);
            return;
        }

        isActive = active;
        if (lg.isDebugEnabled()) {
            lg.debug("active " + isActive);
        }

        if (isActive) {
            // Picks up any font change made since the previous run.
            setFontStyle();

            // re-initialize the message
            message = MSG_START;

            // remove obsolete notice about Pausing
            if (isAncestorOf(pauseLabel)) {
                // Clears the label left by an earlier doPause; validate re-lays out the panel.
                remove(pauseLabel);
                validate();
            }
            pauseButton.setEnabled(true);
            stopButton.setEnabled(true);
            // The update buffer is not touched here, because the previous deactivation already
            // emptied it.
            displayText.setText(MSG_START);


            // now, and not at construction, so that UserNotifier does not
            // continuously record our messages
            UserNotifier.getInstance().addProtocol(this);
        } else {
            // ignore notifications at other times
            UserNotifier.getInstance().removeProtocol(this);

            // flush what we missed
            run();
            // Emptied after the final flush so that the last progress line does not reappear in
            // the next session.
            update.delete(0, update.length());

            pauseButton.setEnabled(false);
            stopButton.setEnabled(false);
        }
    }

    /**
     * be terminated, and quickly
     */
    private void terminate() {
        // Goes straight to the client, with no pause label and no button changes.
        client.terminate();
    }

    @Override
    public void run() {
        // spin until we hold the lock
        while (!canGo.compareAndSet(true, false)) {
            // busy wait
        }

        try {
            // With no pending update, only the accumulated messages are shown.
            if (update.length() == 0) {
                displayText.setText(message);

                if (lg.isDebugEnabled()) {
                    lg.debug("set new message " + message);
                }
            } else {
                // some will have to get used to having "html" in their messages
                String updateStr = update.toString();
                // Only the latest update survives; after message "A", updateUser("50%") then
                // updateUser("60%") before this run shows A followed by 60%.
                displayText.setText(message + updateStr);

                if (lg.isDebugEnabled()) {
                    lg.debug("updated " + updateStr);
                }
            }

        } finally {
            // Cleared in finally so that later notifications can schedule a new run even if
            // setText throws.
            awaitingInvoke = false;
            canGo.set(true);
        }
        // keep showing the end of the current output
        JScrollBar vsb = scrollPane.getVerticalScrollBar();
        int visible = vsb.getVisibleAmount();
        int max = vsb.getMaximum();
        // max minus visible is the largest scroll value, which pins the view to the bottom; with
        // max 500 and visible 100 the value is 400.
        vsb.setValue(max - visible);
    }

    private void doPause() {
        // Stop stays enabled, so the user can still end processing while the pause takes effect.
        client.cease();
        add(pauseLabel, BorderLayout.SOUTH);
        pauseButton.setEnabled(false);
        validate();
    }

    @Override
    public void tellUser(String addedMessage, UserNotifier.Severity severity) {
        // claim a lock...
        while (!canGo.compareAndSet(true, false)) {
            // busy wait
        }

        try {
            // The message grows for the whole active session and is reset only by setActive(true).
            message = message + GuiUtil.htmlFormat(addedMessage, severity) + CodeUtil.NEWLINE;

            if (lg.isDebugEnabled()) {
                lg.debug("queuing message " + addedMessage);
            }

        } finally {
            // If a run is already queued, it reads message under the same lock and so shows this
            // text too.
            if (!awaitingInvoke) {
                awaitingInvoke = true;
                // GUI will call us back in a while
                SwingUtilities.invokeLater(this);
            }
            // release whether we did the work or not
            canGo.set(true);
        }
    }

    @Override
    public void updateUser(String message, UserNotifier.Severity severity) {
        // claim a lock...

        while (!canGo.compareAndSet(true, false)) {
            // busy wait
        }

        try {
            // Replaces the whole buffer, so each call overwrites the previous update.
            update.replace(0, update.length(),
                    GuiUtil.htmlFormat(message, severity));

            if (lg.isDebugEnabled()) {
                lg.debug("updating message " + message);
            }
        } finally {
            if (!awaitingInvoke) {
                awaitingInvoke = true;
                // GUI will call us back in a while
                SwingUtilities.invokeLater(this);
            }
            // release whether we invoked later or not.
            canGo.set(true);
        }
    }

    /**
     * detach from UserNotifier and hide
     */
    public void shutdown() {
        // Unlike setActive(false), this does not flush pending text to the pane.
        UserNotifier.getInstance().removeProtocol(this);
        super.setVisible(false);
    }
}
