package edu.tellavik.connjur.wb.dataaccess;

import edu.tellavik.connjur.wb.DataAccess;

import java.sql.SQLException;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

/**
 * Hands out the DataAccess the program works with. Unless one is set, it connects to the
 * database the settings name: the preferences {@link DataAccess#HOST_KEY},
 * {@link DataAccess#PORT_KEY}, {@link DataAccess#USER_KEY} and {@link DataAccess#PASSWORD_KEY}
 * of this package's user node.
 */
public class Factory {

	/** name of the database installWB.sql creates */
	public static final String DATABASE = "wb";

	/** settings used when none are stored; they match installWB.sql */
	public static final String DEFAULT_HOST = "localhost";
	public static final int DEFAULT_PORT = 3306;
	public static final String DEFAULT_USER = "wb";
	public static final String DEFAULT_PASSWORD = "wb";

	private static Logger lg = Logger.getLogger(Factory.class);

	private static DataAccess current = null;

	private Factory() {
	}

	/**
	 * @return the DataAccess in use; connects first if none is; null when no database answers
	 */
	public static synchronized DataAccess get() {
		if (current == null) {
			current = connect();
		}
		return current;
	}

	/**
	 * Use the given DataAccess from now on; the one in use before is shut down.
	 */
	public static synchronized void setDatabase(DataAccess da) {
		if (current != null && current != da) {
			current.shutdown();
		}
		current = da;
	}

	/** the node holding the database settings */
	public static Preferences settings() {
		return Preferences.userNodeForPackage(Factory.class);
	}

	/**
	 * Connect to the database the settings name.
	 * @return null when no database answers
	 */
	public static DataAccess connect() {
		Preferences p = settings();
		String host = p.get(DataAccess.HOST_KEY, DEFAULT_HOST);
		int port = p.getInt(DataAccess.PORT_KEY, DEFAULT_PORT);
		try {
			return new JdbcDataAccess(host, port, DATABASE, p.get(DataAccess.USER_KEY, DEFAULT_USER),
					p.get(DataAccess.PASSWORD_KEY, DEFAULT_PASSWORD));
		} catch (SQLException e) {
			lg.warn("no database at " + host + ":" + port + ": " + e.getMessage());
			return null;
		}
	}
}
