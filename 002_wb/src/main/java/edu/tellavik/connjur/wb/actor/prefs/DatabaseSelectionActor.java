package edu.tellavik.connjur.wb.actor.prefs;

import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.Flags;
import edu.tellavik.connjur.wb.annotation.Required;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.dataaccess.JdbcDataAccess;

import java.sql.SQLException;
import java.util.prefs.Preferences;

/**
 * Edits the database settings: host, port, user and password. Applying them, when the database
 * they name answers, stores them and makes {@link Factory} hand out that database.
 */
public class DatabaseSelectionActor extends Actor {

	@ConfigString
	@Required
	private String host;

	@ConfigInteger
	private int port;

	@ConfigString
	@Required
	private String user;

	@ConfigString
	private String password;

	@ConfigBoolean(flags = { @Flags(10L) })
	private boolean doSet;

	/**
	 * Starts from the stored settings.
	 */
	public DatabaseSelectionActor() {
		Preferences p = Factory.settings();
		host = p.get(DataAccess.HOST_KEY, Factory.DEFAULT_HOST);
		port = p.getInt(DataAccess.PORT_KEY, Factory.DEFAULT_PORT);
		user = p.get(DataAccess.USER_KEY, Factory.DEFAULT_USER);
		password = p.get(DataAccess.PASSWORD_KEY, Factory.DEFAULT_PASSWORD);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Apply the settings: use the database they name and store them, if it answers; else tell
	 * the user why not. The first reading, the editor's when it opens, applies nothing.
	 * @return always true
	 */
	public boolean isDoSet() {
		if (!doSet) {
			doSet = true;
			return true;
		}
		DataAccess da;
		try {
			da = new JdbcDataAccess(host, port, Factory.DATABASE, user, password);
		} catch (SQLException e) {
			UserNotifier.getInstance().tellUser("Cannot use the database at " + host + ":" + port + ": " + e.getMessage(), UserNotifier.Severity.WARN);
			return true;
		}
		Preferences p = Factory.settings();
		p.put(DataAccess.HOST_KEY, host);
		p.putInt(DataAccess.PORT_KEY, port);
		p.put(DataAccess.USER_KEY, user);
		p.put(DataAccess.PASSWORD_KEY, password != null ? password : "");
		Factory.setDatabase(da);
		UserNotifier.getInstance().tellUser("Using " + da.identify());
		return true;
	}

	/**
	 * Store the flag; reading it applies the settings.
	 * @param doSet stored value
	 */
	public void setDoSet(boolean doSet) {
		this.doSet = doSet;
	}

	@Override
	public void subExecute(ExecutionContext context) throws Exception {
	}

	/** the settings are no step of a dataflow */
	@Override
	public CanProcess canProcess(ProcessingContext context) {
		return CanProcess.NOT_SUPPORTED;
	}

	@Override
	public String getDescription() {
		return "Select database";
	}

	@Override
	public boolean isToolInstalled() {
		return true;
	}
}
