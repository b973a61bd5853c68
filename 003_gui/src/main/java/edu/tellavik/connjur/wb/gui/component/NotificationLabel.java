/*
 * Label that displays UserNotifier messages. Every constructor registers it with the shared
 * notifier, and both tellUser and updateUser render the message with its severity through
 * GuiUtil.htmlFormat as HTML text. showNotifications can detach the label, or reattach it after
 * first showing the notifier's last message.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.wb.gui.GuiUtil;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel to receive notifications posted by {@link UserNotifier}
 * the latest message is always available to the widget when created.
 */
public class NotificationLabel extends JLabel implements UserNotifier.NotificationProtocol {

    /**
     * Assigned at field initialization, before any constructor body runs, so every constructor can
     * register with it.
     */
    private UserNotifier notifier = UserNotifier.getInstance();

    public NotificationLabel() {
        notifier.addProtocol(this);
    }

    public NotificationLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
        notifier.addProtocol(this);
    }

    public NotificationLabel(Icon image) {
        super(image);
        notifier.addProtocol(this);
    }

    public NotificationLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
        notifier.addProtocol(this);
    }

    public NotificationLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
        notifier.addProtocol(this);
    }

    public NotificationLabel(String text) {
        super(text);
        notifier.addProtocol(this);
    }

    /**
     * Enable or disable notifications.  Notifications start enabled
     * to handle the case of widgets that get created only after a
     * notification is received.
     * @param on <code>true</code> to get notifications, <code>false</code> to block them.
     */
    public void showNotifications(boolean on) {
        if (on) {
            UserNotifier.LastMessage lastM = notifier.getLast();
            // The last message is displayed before re-registering, so the label does not stay
            // stale until the next notification.
            process(lastM.msg, lastM.severity);
            notifier.addProtocol(this);
        } else {
            notifier.removeProtocol(this);
        }
    }

    @Override
    public void tellUser(String message,  UserNotifier.Severity severity) {
        process(message,  severity);
    }

    @Override
    public void updateUser(String message, UserNotifier.Severity severity) {
        process(message,  severity);
    }

    private void process(String message,  UserNotifier.Severity severity) {
        // The "<html>" prefix makes JLabel render the formatted text as HTML; no closing tag is
        // added.
        String msg = "<html>" + GuiUtil.htmlFormat(message, severity);
        super.setText(msg);
    }
}
