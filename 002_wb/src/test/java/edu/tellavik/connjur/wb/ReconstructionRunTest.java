package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.bruker.BrukerDataSetWriter;
import edu.tellavik.connjur.spectrumtranslator.varian.VarianReader;
import edu.tellavik.connjur.wb.mdc.MetaDataCorrectionPipeOne;
import edu.tellavik.connjur.wb.st.BrukerLoader;
import edu.tellavik.connjur.wb.st.CircularShiftActor;
import edu.tellavik.connjur.wb.st.VarianExporter;
import edu.tellavik.connjur.wb.strand.Strand;

import java.io.File;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reconstructions built as the program builds them (a Bruker loader, then actors added to the
 * portfolio nodes), run to the end.
 */
public class ReconstructionRunTest {

	/** complex points of the test FID */
	private static final int N = 20;

	private static final float SWEEP_WIDTH = 5000f;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Reconstruction reconstruction;
	private NodeForPortfolio loaded;

	/**
	 * Writes a 1-D time-domain Bruker set (real point i = i + 1, imaginary = -(i + 1)) and starts a
	 * reconstruction that loads it.
	 */
	@Before
	public void loadBrukerSet() throws Exception {
		DataElementFactory.init();
		DimData dim = new DimData();
		dim.setDimension(0);
		dim.setSize(N);
		dim.setDataMode(ExperimentalCollectionMode.COMPLEX);
		dim.setDomain(AnalysisDomain.TIME);
		dim.setName("H1");
		dim.setSweepWidth(SWEEP_WIDTH);
		dim.setSpectralFrequency(600.13f);
		dim.setCarrierPPM(4.7f);
		SwDataSet fid = DataSetFactory.create(new DimInfo[] { dim });
		for (int i = 0; i < N; i++) {
			set(fid, i, Quadrature.REAL, i + 1);
			set(fid, i, Quadrature.IMAGINARY, -(i + 1));
		}
		File brukerDir = new File(tmp.getRoot(), "bruker");
		new BrukerDataSetWriter(new OutputSpecification(brukerDir.getPath(), true, ByteOrder.BIG_ENDIAN,
				NumericStorageType.INT32)).write(fid);

		BrukerLoader loader = new BrukerLoader();
		reconstruction = new Reconstruction(new Loader(loader));
		loader.setAutomaticallyAdjust(false);
		// the writer puts the set in experiment 1
		loader.setDirectory(new File(brukerDir, "1").getPath());
		loaded = reconstruction.getRoot().getPortfolioNode();
	}

	private static void set(DataSet ds, int i, Quadrature q, float value) {
		ds.setIndex(0, i);
		ds.setPhase(0, q);
		ds.setIndexedValue(value);
	}

	private static float get(DataSet ds, int i, Quadrature q) {
		ds.setIndex(0, i);
		ds.setPhase(0, q);
		return ds.getIndexedValue();
	}

	private void runToTheEnd() {
		BunchOfThreads threads = reconstruction.run(null);
		threads.waitForRunToComplete();
		assertNull(threads.getException());
	}

	/** loader, circular shift by shift points (bypassed or not), Varian exporter; returns the export */
	private SwDataSet shiftAndExport(int shift, boolean bypass) throws Exception {
		CircularShiftActor cs = new CircularShiftActor();
		NodeForSequencer shiftNode = loaded.add(new Sequencer(cs));
		shiftNode.getSequencer().getConfig("numberPoints", 0).setObjectValue(shift);
		VarianExporter exporter = new VarianExporter();
		File varianDir = new File(tmp.getRoot(), "varian");
		exporter.setDirectory(varianDir.getPath());
		shiftNode.getPortfolioNode().add(new Sequencer(exporter));
		cs.setBypassed(bypass);

		runToTheEnd();

		VarianReader reader = new VarianReader();
		reader.setDataSource(varianDir);
		return reader.read(null, new DataControl());
	}

	@Test
	public void brukerSetIsExportedAsVarianSetShifted() throws Exception {
		SwDataSet exported = shiftAndExport(3, false);
		for (int i = 0; i < N; i++) {
			int from = (i + 3) % N;
			assertEquals("real " + i, from + 1, get(exported, i, Quadrature.REAL), 0f);
			assertEquals("imaginary " + i, -(from + 1), get(exported, i, Quadrature.IMAGINARY), 0f);
		}
	}

	@Test
	public void bypassedShiftPassesDataUnchanged() throws Exception {
		SwDataSet exported = shiftAndExport(3, true);
		for (int i = 0; i < N; i++) {
			assertEquals("real " + i, i + 1, get(exported, i, Quadrature.REAL), 0f);
			assertEquals("imaginary " + i, -(i + 1), get(exported, i, Quadrature.IMAGINARY), 0f);
		}
		assertTrue(loaded.getSuccessors().iterator().next().getPortfolioNode().getPortfolio().isBypassed());
	}

	@Test
	public void partialRunStopsAtItsTarget() throws Exception {
		NodeForSequencer shiftNode = loaded.add(new Sequencer(new CircularShiftActor()));
		VarianExporter exporter = new VarianExporter();
		exporter.setDirectory(new File(tmp.getRoot(), "varian").getPath());
		shiftNode.getPortfolioNode().add(new Sequencer(exporter));

		BunchOfThreads threads = reconstruction.run(shiftNode);
		threads.waitForRunToComplete();

		assertNull(threads.getException());
		assertTrue(!shiftNode.getPortfolioNode().getPortfolio().outputs().isMetaDataOnly());
		assertEquals(Actor.ProcessState.COMPLETE, shiftNode.getActor().getProcessState());
		assertTrue(exporter.getProcessState() != Actor.ProcessState.COMPLETE);
		assertTrue(!new File(tmp.getRoot(), "varian").exists());
	}

	@Test
	public void strandCanNotEndWithBypassedActor() throws Exception {
		NodeForSequencer first = loaded.add(new Sequencer(new CircularShiftActor()));
		CircularShiftActor last = new CircularShiftActor();
		NodeForSequencer second = first.getPortfolioNode().add(new Sequencer(last));
		last.setBypassed(true);
		assertTrue(!Strand.canConstruct(Arrays.asList(second, first)));
		last.setBypassed(false);
		assertTrue(Strand.canConstruct(Arrays.asList(second, first)));
	}

	@Test
	public void metadataCorrectionSetsSweepWidthOfNextPortfolio() throws Exception {
		NodeForSequencer mdc = loaded.add(new Sequencer(new MetaDataCorrectionPipeOne()));
		mdc.getSequencer().getConfig("sweepWidth", 1).setObjectValue(1234f);

		runToTheEnd();

		DataElement corrected = mdc.getPortfolioNode().getPortfolio().outputs();
		assertEquals(1234f, corrected.getDataByDim(0).getSweepWidth(), 0f);
		assertEquals(SWEEP_WIDTH, loaded.getPortfolio().outputs().getDataByDim(0).getSweepWidth(), 0f);
		assertEquals(N, corrected.getDataByDim(0).getSize());
		assertEquals(7f, get(corrected, 6, Quadrature.REAL), 0f);
	}
}
