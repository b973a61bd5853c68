package edu.tellavik.connjur.wb;

import java.sql.Connection;

/**
 * Adds transaction control and separate read and write connections to the base access operations.
 */
public interface DataAccess extends DataAccessBase {

	/** access TCP or UDP port for the database */
	public static final String PORT_KEY = "dbPort";
	/** access host for the database */
	public static final String HOST_KEY = "dbHost";
	/** access user-id to read database */
	public static final String USER_KEY = "dbUser";
	/** access password to read database */
	public static final String PASSWORD_KEY = "dbPassword";

	/** start new database transaction */
	public void beginTransaction();

	/** commit database transaction */
	public void commit();

	/** rollback database transaction */
	public void rollback();

	/** end database transaction */
	public void endTransaction();
	
	/** get a read-only connection */
	public Connection getReadConnection();

	/** make a connection for write */
	public Connection getWriteConnection();
	
	/** shut down database access */
	@Override
	public void shutdown();
	
	/**
	 * True for an access object that does not reach a real database.
	 */
	public boolean isNull();
}
