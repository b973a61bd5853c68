/*
 * Tests JdbcDataAccess against a database that TestDatabase makes once before all tests and drops
 * after them. A rolled-back save must leave the portfolio table empty, and a script that cannot be
 * found must throw IllegalArgumentException.
 */
package edu.tellavik.connjur.wb.dataaccess;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.wb.Portfolio;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class JdbcDataAccessTest {

	private static JdbcDataAccess da;

	@BeforeClass
	public static void install() throws Exception {
		da = TestDatabase.create();
	}

	@AfterClass
	public static void drop() throws Exception {
		// da stays null when create did not return, so there is nothing to shut down or drop.
		if (da != null) {
			da.shutdown();
			TestDatabase.drop();
		}
	}

	@Test
	public void rollbackLeavesNoRows() throws Exception {
		da.beginTransaction();
		da.save(new Portfolio());
		da.rollback();
		assertEquals(0, TestDatabase.count(da, "portfolio"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingScriptFails() {
		da.runScript(true, getClass().getClassLoader(), "deleteNothing.sql", null);
	}
}
