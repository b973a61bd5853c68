/*
 * Saves reconstructions to a test database created once for the class and opens them again by id.
 * The opened tree is compared with the saved one through a text description, and the loader's data
 * point by point. Other tests count the rows left after saving again, deleting an actor or
 * deleting a whole reconstruction. They also check that a saved failed state opens as it was, that
 * an opened reconstruction can be changed and run, and how saved sibling nodes order.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.dataaccess.JdbcDataAccess;
import edu.tellavik.connjur.wb.dataaccess.TestDatabase;
import edu.tellavik.connjur.wb.nmrpipe.PipeTestSet;
import edu.tellavik.connjur.wb.nmrpipe.ZeroFillPipe;
import edu.tellavik.connjur.wb.st.CircularShiftActor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reconstructions built as the program builds them, saved to and opened from the test database.
 */
public class ReconstructionDatabaseTest {

	/**
	 * The tables checked for leftover rows once a saved reconstruction has been deleted.
	 */
	private static final String[] TABLES = { "dataflow", "reconstruction", "actor", "config", "config_expression",
		"portfolio", "data_element", "data_dimension", "fid" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static JdbcDataAccess da;

	@BeforeClass
	public static void install() throws Exception {
		// One database serves every test of the class, so each test deletes what it saved to keep
		// the row counts of the others exact.
		da = TestDatabase.create();
		Factory.setDatabase(da);
	}

	@AfterClass
	public static void drop() throws Exception {
		Factory.setDatabase(null);
		TestDatabase.drop();
	}

	/** a reconstruction loading the Bruker test set */
	private Reconstruction loading() throws Exception {
		return PipeTestSet.loading(tmp.getRoot());
	}

	/** the actors of the tree with their settings and formulas, the portfolios with their type */
	private static String describe(DataflowNode node) {
		// Builds nested text for each node. An actor node gives its class name, " bypassed" when
		// it is a bypassed flow actor, each config as name, dimension, = and value, and each
		// formula as name, dimension, := and formula. A portfolio node gives its type. The
		// successors follow in parentheses.
		StringBuilder sb = new StringBuilder();
		if (node instanceof NodeForActor) {
			ActorElement ae = ((NodeForActor) node).getActorElement();
			sb.append(ae.getActor().getClass().getName()).append(ae.getActor() instanceof edu.tellavik.connjur.wb.actor.FlowActor
					&& ((edu.tellavik.connjur.wb.actor.FlowActor) ae.getActor()).isBypassed() ? " bypassed" : "");
			for (Config c : ae.getConfigs()) {
				sb.append(' ').append(c.getName()).append(c.getDimension()).append('=').append(c.getValue());
			}
			for (ConfigExpression ce : ae.getVariables()) {
				sb.append(' ').append(ce.getName()).append(ce.getDimension()).append(":=").append(ce.getFormula());
			}
		} else {
			sb.append(((NodeForPortfolio) node).getPortfolio().getTypeValue());
		}
		sb.append(" (");
		// The text follows the order of the successors, so two trees compare equal only when their
		// branches come in the same order.
		for (DataflowNode n : node.getSuccessors()) {
			sb.append(describe(n));
		}
		return sb.append(')').toString();
	}

	private static String values(DataElement de) {
		StringBuilder sb = new StringBuilder();
		// Reads each of the N points of dimension 0, real then imaginary, by moving the element's
		// index and phase, so that two data sets can be compared as one string.
		for (int i = 0; i < PipeTestSet.N; i++) {
			for (Quadrature q : new Quadrature[] { Quadrature.REAL, Quadrature.IMAGINARY }) {
				de.setIndex(0, i);
				de.setPhase(0, q);
				sb.append(de.getIndexedValue()).append(' ');
			}
		}
		return sb.toString();
	}

	private static DataElement anchorData(Reconstruction r) {
		return r.getRoot().getPortfolioNode().getPortfolio().outputs();
	}

	@Test
	public void savedReconstructionOpensAsSavedAndIsDeletedWholly() throws Exception {
		Reconstruction r = loading();
		NodeForSequencer shift = r.getRoot().getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
		CircularShiftActor bypassed = new CircularShiftActor();
		bypassed.setBypassed(true);
		shift.getPortfolioNode().add(new Sequencer(bypassed));
		// Running the whole tree before saving gives the anchor data values, not only metadata,
		// for the value comparison below.
		BunchOfThreads threads = r.run(null);
		threads.waitForRunToComplete();
		assertNull(threads.getException());
		Sequencer sqr = shift.getSequencer();
		// Saved with the settings, this shows in the description as numberPoints0:=d/4, since
		// getFormula drops the leading "=".
		assertTrue(sqr.setFormula((ActorConfigNumeric<?>) sqr.getConfig("numberPoints", 0), "=d/4").isGood());
		r.save();

		Reconstruction opened = da.get(Reconstruction.class, r.getId());
		assertEquals(describe(r.getRoot()), describe(opened.getRoot()));
		assertEquals(values(anchorData(r)), values(anchorData(opened)));

		// Deleting the opened copy must clear every listed table, including portfolios, data,
		// dimensions and formulas.
		opened.delete();
		for (String table : TABLES) {
			assertEquals(table, 0, TestDatabase.count(da, table));
		}
	}

	@Test
	public void actorWhoseFormulaTheRestoredInputRefusesOpensAsSaved() throws Exception {
		PipeTestSet set = new PipeTestSet(tmp.getRoot());
		Reconstruction r = set.reconstruction;
		try {
			NodeForSequencer zf = set.loaded.add(new Sequencer(new ZeroFillPipe()));
			Config count = zf.getSequencer().getConfig("zeroFillCount", 0);
			// With one fill, 2N points reach the shift, enough for "=d-100" to be accepted below.
			count.setObjectValue(1);
			NodeForSequencer shift = zf.getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
			assertNull(set.run());
			Sequencer sqr = shift.getSequencer();
			assertTrue(sqr.setFormula((ActorConfigNumeric<?>) sqr.getConfig("numberPoints", 0), "=d-100").isGood());
			// N points reach the shift again, too few for its formula
			count.setObjectValue(0);
			// With the count back at 0 the run fails, and that failed state is what gets saved.
			assertNotNull(set.run());
			r.save();

			Reconstruction opened = da.get(Reconstruction.class, r.getId());
			assertEquals(describe(r.getRoot()), describe(opened.getRoot()));
			// Walks from the root to its first actor (the zero fill) and then to that actor's
			// first successor (the shift); the shift must open in ERROR, as it was saved.
			assertEquals(Actor.ProcessState.ERROR, opened.getRoot().getPortfolioNode().getActiveSuccessorActorsNodes()
					.iterator().next().getPortfolioNode().getActiveSuccessorActorsNodes().iterator().next().getActor().getProcessState());
		} finally {
			// Deleting in finally removes the rows even when an assertion fails, so the shared
			// database stays empty for the other tests.
			r.delete();
			set.restoreToolLocation();
		}
	}

	@Test
	public void openedReconstructionTakesSettingsInTheDataRangeAndRunsAgain() throws Exception {
		Reconstruction r = loading();
		r.getRoot().getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
		r.run(null).waitForRunToComplete();
		r.save();

		Reconstruction opened = da.get(Reconstruction.class, r.getId());
		// its rows go at once, the opened reconstruction stays in memory
		opened.delete();
		NodeForSequencer shift = opened.getRoot().getPortfolioNode().getActiveSuccessorActorsNodes().iterator().next();
		// N - 1 lies inside the data range of the opened input; shifting by N - 1 moves point N -
		// 1 to point 0, as checked below.
		assertTrue(((ActorConfigNumeric<?>) shift.getSequencer().getConfig("numberPoints", 0)).setValue(PipeTestSet.N - 1).isGood());
		BunchOfThreads threads = opened.run(null);
		threads.waitForRunToComplete();
		assertNull(threads.getException());
		DataElement shifted = shift.getPortfolioNode().getPortfolio().outputs();
		assertEquals(PipeTestSet.get(anchorData(opened), PipeTestSet.N - 1, Quadrature.REAL),
				PipeTestSet.get(shifted, 0, Quadrature.REAL), 0f);
	}

	@Test
	public void savingAgainReplacesTheStoredRows() throws Exception {
		Reconstruction r = loading();
		NodeForSequencer shift = r.getRoot().getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
		r.save();
		// Changing a setting between two saves must replace the stored rows, not add a second copy
		// of the tree.
		shift.getSequencer().getConfig("numberPoints", 0).setObjectValue(2);
		r.save();

		Reconstruction opened = da.get(Reconstruction.class, r.getId());
		assertEquals(describe(r.getRoot()), describe(opened.getRoot()));
		// One dataflow row and two actor rows: the loader and the shift.
		assertEquals(1, TestDatabase.count(da, "dataflow"));
		assertEquals(2, TestDatabase.count(da, "actor"));
		opened.delete();
	}

	@Test
	public void deletedActorLeavesTheDatabaseWithWhatFollowsIt() throws Exception {
		Reconstruction r = loading();
		NodeForSequencer shift = r.getRoot().getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
		shift.getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
		r.save();
		// Deleting the first shift also drops the shift after it, so only the loader's actor and
		// portfolio rows remain.
		shift.getSequencer().setDelete(true, false);
		r.save();

		Reconstruction opened = da.get(Reconstruction.class, r.getId());
		assertTrue(opened.getRoot().getPortfolioNode().getSuccessors().isEmpty());
		assertEquals(1, TestDatabase.count(da, "actor"));
		assertEquals(1, TestDatabase.count(da, "portfolio"));
		opened.delete();
	}

	@Test
	public void savingAfterARunLeavesOnlyTheNewDataRows() throws Exception {
		Reconstruction r = loading();
		r.save();
		r.run(null).waitForRunToComplete();
		r.save();

		// The second save, after the run, replaces the data element row of the first save, so
		// exactly one remains.
		assertEquals(1, TestDatabase.count(da, "data_element"));
		da.get(Reconstruction.class, r.getId()).delete();
	}

	@Test
	public void savedNodesOfTwoBranchesOrderByBranch() throws Exception {
		Reconstruction r = loading();
		NodeForPortfolio anchor = r.getRoot().getPortfolioNode();
		NodeForSequencer first = anchor.add(new Sequencer(new CircularShiftActor()));
		NodeForSequencer second = anchor.add(new Sequencer(new CircularShiftActor()));
		r.save();
		try {
			// A node added later to the same portfolio orders after the earlier one once both are
			// saved.
			assertTrue(second.compareTo(first) > 0);
		} finally {
			r.delete();
		}
	}
}
