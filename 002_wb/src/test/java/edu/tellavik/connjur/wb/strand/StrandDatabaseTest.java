package edu.tellavik.connjur.wb.strand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.dataaccess.JdbcDataAccess;
import edu.tellavik.connjur.wb.dataaccess.TestDatabase;
import edu.tellavik.connjur.wb.st.CircularShiftActor;

import org.jdom.output.XMLOutputter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A strand saved to the test database comes back as one of the user's strands of the strand
 * catalog, which loads them from the database the Factory hands out.
 * (Surefire runs each test class in a JVM of its own, so the catalog starts here.)
 */
public class StrandDatabaseTest {

	private static JdbcDataAccess da;

	@BeforeClass
	public static void install() throws Exception {
		da = TestDatabase.create();
		Factory.setDatabase(da);
	}

	@AfterClass
	public static void drop() throws Exception {
		Factory.setDatabase(null);
		TestDatabase.drop();
	}

	@Test
	public void savedStrandIsLoadedAsAUsersStrand() throws Exception {
		String user = System.getProperty("user.name");
		CircularShiftActor first = new CircularShiftActor();
		first.setNumberPoints(3);
		CircularShiftActor second = new CircularShiftActor();
		second.setDir(CircularShiftActor.Direction.RIGHT);
		second.setBypassed(true);
		Strand strand = new Strand("shifts", first, second, new CircularShiftActor());
		strand.setUser(user);
		da.save(strand);

		StrandCatalog catalog = StrandCatalog.get();
		Strand loaded = null;
		for (int i = 0; i < 60 && loaded == null; i++) {
			Thread.sleep(500);
			loaded = catalog.lookup("shifts", user);
		}
		assertNotNull("the catalog's loader brings the user's strand", loaded);
		XMLOutputter out = new XMLOutputter();
		assertEquals(out.outputString(strand.getXMLDocument()), out.outputString(loaded.getXMLDocument()));
	}
}
