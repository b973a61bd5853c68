package edu.tellavik.connjur.wb.strand;

import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.wb.dataaccess.JdbcDataAccess;
import edu.tellavik.connjur.wb.dataaccess.TestDatabase;
import edu.tellavik.connjur.wb.st.CircularShiftActor;

import java.util.Collection;

import org.jdom.output.XMLOutputter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Strands saved to the test database and found again as the strand catalog finds a user's
 * strands: by searching for the user's strands, then reading each.
 */
public class StrandDatabaseTest {

	private static JdbcDataAccess da;

	@BeforeClass
	public static void install() throws Exception {
		da = TestDatabase.create();
	}

	@AfterClass
	public static void drop() throws Exception {
		da.shutdown();
		TestDatabase.drop();
	}

	@Test
	public void savedStrandIsFoundWithItsActorsInOrder() throws Exception {
		CircularShiftActor first = new CircularShiftActor();
		first.setNumberPoints(3);
		CircularShiftActor second = new CircularShiftActor();
		second.setDir(CircularShiftActor.Direction.RIGHT);
		second.setBypassed(true);
		Strand strand = new Strand("shifts", first, second, new CircularShiftActor());
		strand.setUser("strand-test");
		da.save(strand);

		Strand query = new Strand();
		query.setUser("strand-test");
		Collection<Strand> found = da.search(Strand.class, query);
		assertEquals(1, found.size());
		Strand loaded = da.get(found.iterator().next());
		XMLOutputter out = new XMLOutputter();
		assertEquals(out.outputString(strand.getXMLDocument()), out.outputString(loaded.getXMLDocument()));
	}
}
