package edu.tellavik.connjur.core;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Passes messages for the user to the registered receivers (protocols), and remembers the last one.
 * Messages told from a thread that called {@link #blockCurrentThread()} are only logged.
 */
public class UserNotifier {

	/** how serious a message is */
	public enum Severity {
		INFO, WARN
	}

	/** a receiver of messages */
	public interface NotificationProtocol {
		/** show a new message */
		void tellUser(String message, Severity severity);

		/** replace the current progress line by this message */
		void updateUser(String message, Severity severity);
	}

	/** the last message told, with its severity */
	public static class LastMessage {
		public final String msg;
		public final Severity severity;

		LastMessage(String msg, Severity severity) {
			this.msg = msg;
			this.severity = severity;
		}
	}

	private static final Logger lg = Logger.getLogger(UserNotifier.class);

	private static final UserNotifier instance = new UserNotifier();

	private final List<NotificationProtocol> protocols = new CopyOnWriteArrayList<NotificationProtocol>();

	private final Set<Thread> blocked = Collections.synchronizedSet(Collections
			.newSetFromMap(new WeakHashMap<Thread, Boolean>()));

	private volatile LastMessage last = new LastMessage("", Severity.INFO);

	private UserNotifier() {
	}

	public static UserNotifier getInstance() {
		return instance;
	}

	/** register a receiver; a receiver registered twice gets each message once */
	public void addProtocol(NotificationProtocol protocol) {
		if (!protocols.contains(protocol))
			protocols.add(protocol);
	}

	public void removeProtocol(NotificationProtocol protocol) {
		protocols.remove(protocol);
	}

	/** messages told from the calling thread from now on are logged but not passed on */
	public void blockCurrentThread() {
		blocked.add(Thread.currentThread());
	}

	/** tell the user an informational message */
	public void tellUser(String message) {
		tellUser(message, Severity.INFO);
	}

	/** tell the user a message of the given severity */
	public void tellUser(String message, Severity severity) {
		if (severity == Severity.WARN)
			lg.warn(message);
		else
			lg.info(message);
		if (blocked.contains(Thread.currentThread()))
			return;
		last = new LastMessage(message, severity);
		for (NotificationProtocol p : protocols)
			p.tellUser(message, severity);
	}

	/** @return the last message passed on; an empty INFO message before the first one */
	public LastMessage getLast() {
		return last;
	}
}
