/*
 * Runs trees built on the Bruker test set and checks their results point by point. The cases are a
 * circular shift exported to a Varian directory and read back, the same shift bypassed, and a run
 * stopped at a target node. Others cover metadata corrections of sweep width, actors running again
 * after a change, and zero-fill formulas evaluated on the size of the input each actor takes. The
 * test set and its nmrPipe tool location are set up before each test, and the location is restored
 * after it.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static edu.tellavik.connjur.wb.nmrpipe.PipeTestSet.get;

import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.varian.VarianReader;
import edu.tellavik.connjur.wb.mdc.MetaDataCorrectionPipeOne;
import edu.tellavik.connjur.wb.nmrpipe.ExponentialMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.PipeTestSet;
import edu.tellavik.connjur.wb.nmrpipe.ZeroFillPipe;
import edu.tellavik.connjur.wb.st.CircularShiftActor;
import edu.tellavik.connjur.wb.st.VarianExporter;
import edu.tellavik.connjur.wb.st.VarianLoader;
import edu.tellavik.connjur.wb.strand.Strand;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reconstructions built as the program builds them (a Bruker loader, then actors added to the
 * portfolio nodes), run to the end.
 */
public class ReconstructionRunTest {

	private static final int N = PipeTestSet.N;

	private static final float SWEEP_WIDTH = PipeTestSet.SWEEP_WIDTH;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private PipeTestSet set;
	private Reconstruction reconstruction;
	private NodeForPortfolio loaded;

	/** starts a reconstruction that loads the Bruker test set, nmrPipe at hand */
	@Before
	public void loadBrukerSet() throws Exception {
		set = new PipeTestSet(tmp.getRoot());
		reconstruction = set.reconstruction;
		loaded = set.loaded;
	}

	@After
	public void restoreToolLocation() {
		set.restoreToolLocation();
	}

	/** value i of the loaded set */
	private float input(int i, Quadrature q) {
		// get reads point i of dimension 0, in the given phase, from the loader's output.
		return get(loaded.getPortfolio().outputs(), i, q);
	}

	private void runToTheEnd() {
		// A null target runs every node; the helper fails the test if any thread collected an
		// exception.
		BunchOfThreads threads = reconstruction.run(null);
		threads.waitForRunToComplete();
		assertNull(threads.getException());
	}

	/** loader, circular shift by shift points (bypassed or not), Varian exporter; returns the export */
	private SwDataSet shiftAndExport(int shift, boolean bypass) throws Exception {
		CircularShiftActor cs = new CircularShiftActor();
		NodeForSequencer shiftNode = loaded.add(new Sequencer(cs));
		// numberPoints of dimension 0 is the shift: with 3, output point i comes from input point
		// (i + 3) mod N.
		shiftNode.getSequencer().getConfig("numberPoints", 0).setObjectValue(shift);
		VarianExporter exporter = new VarianExporter();
		File varianDir = new File(tmp.getRoot(), "varian");
		exporter.setDirectory(varianDir.getPath());
		shiftNode.getPortfolioNode().add(new Sequencer(exporter));
		cs.setBypassed(bypass);

		runToTheEnd();

		VarianReader reader = new VarianReader();
		reader.setDataSource(varianDir);
		// Reads back whatever the exporter wrote, using a default data control.
		return reader.read(null, new DataControl());
	}

	@Test
	public void brukerSetIsExportedAsVarianSetShifted() throws Exception {
		SwDataSet exported = shiftAndExport(3, false);
		// The first real point of the set is 10000 times the cosine of the set's phase, to within
		// 1.
		assertEquals(10000 * Math.cos(Math.toRadians(PipeTestSet.PHASE)), input(0, Quadrature.REAL), 1);
		for (int i = 0; i < N; i++) {
			// Worked: output point N - 1 comes from input point (N - 1 + 3) mod N = 2.
			int from = (i + 3) % N;
			assertEquals("real " + i, input(from, Quadrature.REAL), get(exported, i, Quadrature.REAL), 0f);
			assertEquals("imaginary " + i, input(from, Quadrature.IMAGINARY), get(exported, i, Quadrature.IMAGINARY), 0f);
		}
	}

	@Test
	public void bypassedShiftPassesDataUnchanged() throws Exception {
		SwDataSet exported = shiftAndExport(3, true);
		for (int i = 0; i < N; i++) {
			assertEquals("real " + i, input(i, Quadrature.REAL), get(exported, i, Quadrature.REAL), 0f);
			assertEquals("imaginary " + i, input(i, Quadrature.IMAGINARY), get(exported, i, Quadrature.IMAGINARY), 0f);
		}
		// The data passes unchanged, yet the bypassed actor's output portfolio is itself marked
		// bypassed.
		assertTrue(loaded.getSuccessors().iterator().next().getPortfolioNode().getPortfolio().isBypassed());
	}

	@Test
	public void partialRunStopsAtItsTarget() throws Exception {
		NodeForSequencer shiftNode = loaded.add(new Sequencer(new CircularShiftActor()));
		VarianExporter exporter = new VarianExporter();
		exporter.setDirectory(new File(tmp.getRoot(), "varian").getPath());
		shiftNode.getPortfolioNode().add(new Sequencer(exporter));

		// A run targeted at shiftNode stops there: the shift completes with real data, while the
		// exporter after it never completes and writes no directory.
		BunchOfThreads threads = reconstruction.run(shiftNode);
		threads.waitForRunToComplete();

		assertNull(threads.getException());
		assertTrue(!shiftNode.getPortfolioNode().getPortfolio().outputs().isMetaDataOnly());
		assertEquals(Actor.ProcessState.COMPLETE, shiftNode.getActor().getProcessState());
		assertTrue(exporter.getProcessState() != Actor.ProcessState.COMPLETE);
		assertTrue(!new File(tmp.getRoot(), "varian").exists());
	}

	@Test
	public void actorAddedAfterAnUnsetLoaderIsNotHandedItsData() throws Exception {
		// A Varian loader given no file has no data, so an actor added after it receives null
		// input.
		Reconstruction unset = new Reconstruction(new Loader(new VarianLoader()));
		NodeForSequencer shift = unset.getRoot().getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
		assertNull(shift.inputData());
	}

	@Test
	public void strandCanNotEndWithBypassedActor() throws Exception {
		NodeForSequencer first = loaded.add(new Sequencer(new CircularShiftActor()));
		CircularShiftActor last = new CircularShiftActor();
		NodeForSequencer second = first.getPortfolioNode().add(new Sequencer(last));
		last.setBypassed(true);
		// A strand whose last actor is bypassed cannot be built; the same two nodes can be built
		// once the bypass is cleared.
		assertTrue(!Strand.canConstruct(Arrays.asList(second, first)));
		last.setBypassed(false);
		assertTrue(Strand.canConstruct(Arrays.asList(second, first)));
	}

	@Test
	public void metadataCorrectionSetsSweepWidthOfNextPortfolio() throws Exception {
		NodeForSequencer mdc = loaded.add(new Sequencer(new MetaDataCorrectionPipeOne()));
		// Config dimension 1 stands for data dimension 0, which is the dimension read back below.
		mdc.getSequencer().getConfig("sweepWidth", 1).setObjectValue(1234f);

		runToTheEnd();

		DataElement corrected = mdc.getPortfolioNode().getPortfolio().outputs();
		assertEquals(1234f, corrected.getDataByDim(0).getSweepWidth(), 0f);
		// The correction fills a new portfolio: the loaded data keeps its sweep width, and the
		// size and point values pass through unchanged.
		assertEquals(SWEEP_WIDTH, loaded.getPortfolio().outputs().getDataByDim(0).getSweepWidth(), 0f);
		assertEquals(N, corrected.getDataByDim(0).getSize());
		assertEquals(input(6, Quadrature.REAL), get(corrected, 6, Quadrature.REAL), 0f);
	}

	@Test
	public void runKeepsTheSettingsOfTheActorsAfterAnNMRPipeStep() throws Exception {
		NodeForSequencer em = loaded.add(new Sequencer(new ExponentialMultiplyPipe()));
		NodeForSequencer mdc = em.getPortfolioNode().add(new Sequencer(new MetaDataCorrectionPipeOne()));
		Config sweepWidth = mdc.getSequencer().getConfig("sweepWidth", 1);
		// The setting comes after an nmrPipe step; both the config and the corrected output must
		// still hold 1234 after the run.
		sweepWidth.setObjectValue(1234f);

		runToTheEnd();

		assertEquals(1234f, sweepWidth.getValue());
		assertEquals(1234f, mdc.getPortfolioNode().getPortfolio().outputs().getDataByDim(0).getSweepWidth(), 0f);
	}

	@Test
	public void actorsAfterAnActorThatRanAgainRunAgain() throws Exception {
		// the correction takes the loaded data and fills its output in place
		runToTheEnd();
		NodeForSequencer mdc = loaded.add(new Sequencer(new MetaDataCorrectionPipeOne()));
		Config sweepWidth = mdc.getSequencer().getConfig("sweepWidth", 1);
		sweepWidth.setObjectValue(1234f);
		NodeForSequencer shift = mdc.getPortfolioNode().add(new Sequencer(new CircularShiftActor()));
		// This second run completes the new correction and the shift after it with a sweep width
		// of 1234.
		runToTheEnd();
		// Changing the correction after a complete run must make it and the shift after it run
		// again, so the shift's output shows 2000.
		sweepWidth.setObjectValue(2000f);

		runToTheEnd();

		assertEquals(2000f, shift.getPortfolioNode().getPortfolio().outputs().getDataByDim(0).getSweepWidth(), 0f);
	}

	@Test
	public void pastedFormulaIsEvaluatedOnTheInputItTakes() throws Exception {
		NodeForSequencer zf = loaded.add(new Sequencer(new ZeroFillPipe()));
		Sequencer s = zf.getSequencer();
		// Worked: "=d/32" gives a count of 2 on the loaded size, and two fills turn N points into
		// 4N.
		assertTrue(s.setFormula((ActorConfigNumeric<?>) s.getConfig("zeroFillCount", 0), "=d/32").isGood());
		runToTheEnd();

		// the copy takes the 4 * N points the zero fill gives, as Edit > Paste after it
		NodeForSequencer pasted = zf.getPortfolioNode().add(s.copy());

		// On 4N points the copy computes 4N / 32 = 8, four times the original's 2, which is left
		// as it was.
		assertEquals(8, ((ZeroFillPipe) pasted.getActor()).getZeroFillCount());
		assertEquals(2, ((ZeroFillPipe) zf.getActor()).getZeroFillCount());
	}

	@Test
	public void runEvaluatesFormulasOnTheInputItHandsOn() throws Exception {
		NodeForSequencer first = loaded.add(new Sequencer(new ZeroFillPipe()));
		Sequencer s = first.getSequencer();
		assertTrue(s.setFormula((ActorConfigNumeric<?>) s.getConfig("zeroFillCount", 0), "=d/32").isGood());
		NodeForSequencer second = first.getPortfolioNode().add(new Sequencer(new ZeroFillPipe()));
		s = second.getSequencer();
		// Worked: 4N / 64 = 4, so the second actor gets a count of 4, taking the output to 4N × 16
		// = 64N points.
		assertTrue(s.setFormula((ActorConfigNumeric<?>) s.getConfig("zeroFillCount", 0), "=d/64").isGood());

		runToTheEnd();

		// 4 * N points reach the second, so it fills 4 times over
		assertEquals(4, ((ZeroFillPipe) second.getActor()).getZeroFillCount());
		assertEquals(64 * N, second.getPortfolioNode().getPortfolio().outputs().getDataByDim(0).getSize());
	}
}
