package edu.tellavik.connjur.wb.dataaccess;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Assume;

/**
 * The database of the tests, wb_test with user wb_test, made by installWB.sql on the MariaDB
 * server at 127.0.0.1:3306 (user root, no password; .ci/mariadb.sh starts it). Tests are
 * skipped when no server answers.
 */
public class TestDatabase {

	public static final String NAME = "wb_test";
	static final String HOST = "127.0.0.1";
	static final int PORT = 3306;

	private static JdbcDataAccess root() {
		try {
			return new JdbcDataAccess(HOST, PORT, null, "root", "");
		} catch (SQLException e) {
			Assume.assumeNoException("no MariaDB server at " + HOST + ":" + PORT, e);
			return null;
		}
	}

	/**
	 * Make the test database afresh with installWB.sql.
	 * @return access to it as the user installWB.sql makes
	 */
	public static JdbcDataAccess create() throws SQLException {
		drop();
		JdbcDataAccess root = root();
		root.runScript(true, JdbcDataAccess.class.getClassLoader(), "installWB.sql", new String[][] {
			{ "`wb`", "`" + NAME + "`" }, { "'wb'@", "'" + NAME + "'@" } });
		root.shutdown();
		return new JdbcDataAccess(HOST, PORT, NAME, NAME, Factory.DEFAULT_PASSWORD);
	}

	/** Drop the test database and its user. */
	public static void drop() throws SQLException {
		JdbcDataAccess root = root();
		Connection c = root.getWriteConnection();
		Statement st = c.createStatement();
		st.execute("DROP DATABASE IF EXISTS `" + NAME + "`");
		st.execute("DROP USER IF EXISTS '" + NAME + "'@'localhost', '" + NAME + "'@'%'");
		st.close();
		root.shutdown();
	}

	/** number of rows of a table */
	public static int count(JdbcDataAccess da, String table) throws SQLException {
		Connection c = da.getReadConnection();
		try {
			java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
			rs.next();
			return rs.getInt(1);
		} finally {
			c.close();
		}
	}
}
