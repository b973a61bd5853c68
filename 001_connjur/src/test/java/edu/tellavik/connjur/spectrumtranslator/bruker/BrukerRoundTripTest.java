/*
 * Each test fills a MemoryDataSet, writes it with BrukerDataSetWriter into "out" under a temporary
 * folder, reads it back with BrukerDataSetReader from "out/1" for time-domain sets or
 * "out/1/pdata/1" for frequency-domain sets, and compares dimension parameters and values. install
 * runs before each test so the reader builds MemoryDataSets, which read casts. Checks cover file
 * sizes with padded FIDs, group-delay correction, processed files and procs parameters, a swapped
 * dimension sequence written as INT32, and a four-dimensional set.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import static edu.tellavik.connjur.spectrumtranslator.MemoryDataSet.dim;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.MemoryDataSet;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes data sets as Bruker file sets and reads them back.
 */
public class BrukerRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void install() {
		// Without this the cast in read fails, since the reader's data set comes from
		// DataSetFactory.
		MemoryDataSet.install();
	}

	private static MemoryDataSet filled(DimData... dims) {
		MemoryDataSet ds = new MemoryDataSet(dims);
		for (int i = 0; i < ds.values.length; i++) {
			// i * 0.25 - 11 gives each slot a distinct value, so a misplaced number fails the
			// comparison.
			ds.values[i] = i * 0.25f - 11;
		}
		return ds;
	}

	private File write(MemoryDataSet ds) throws IOException {
		File dir = new File(tmp.getRoot(), "out");
		BrukerDataSetWriter writer = new BrukerDataSetWriter(new OutputSpecification(dir.getPath(), true,
				ByteOrder.LITTLE_ENDIAN, NumericStorageType.IEEE_FLOAT32));
		// Output is little-endian 32-bit floats under "out".
		writer.write(ds);
		return dir;
	}

	private static MemoryDataSet read(BrukerDataSetReader reader, File dir) throws IOException {
		reader.setDataSource(dir);
		// Reads with extra data ignored; the cast relies on install.
		return (MemoryDataSet) reader.read(null, new DataControl(DataControl.IGNORE_EXTRA_DATA));
	}

	private static void assertSameDimensions(MemoryDataSet expected, MemoryDataSet actual) {
		assertEquals(expected.getNumberAxes(), actual.getNumberAxes());
		for (int d = 0; d < expected.getNumberAxes(); d++) {
			DimInfo e = expected.getDataByDim(d);
			DimInfo a = actual.getDataByDim(d);
			assertEquals(e.getSize(), a.getSize());
			assertEquals(e.getDataMode(), a.getDataMode());
			assertEquals(e.getAnalysisDomain(), a.getAnalysisDomain());
			assertEquals(e.getName(), a.getName());
			// Sweep width and carrier are allowed small differences after the parameter files; the
			// spectral frequency must match exactly.
			assertEquals(e.getSweepWidth(), a.getSweepWidth(), 1e-2f);
			assertEquals(e.getSpectralFrequency(), a.getSpectralFrequency(), 0f);
			assertEquals(e.getCarrierPPM(), a.getCarrierPPM(), 1e-5f);
		}
	}

	@Test
	public void timeDomainSetReadsBackWithPaddedFids() throws IOException {
		// 100 complex points: 800 bytes per FID, padded to 1024
		MemoryDataSet source = filled(dim(0, 100, true, "1H", 8000, 600.13f, 4.7f),
				dim(1, 3, true, "15N", 2000, 60.81f, 118));
		File dir = write(source);
		File ser = new File(dir, "1/ser");
		// 100 complex points are 200 floats, 800 bytes, padded to 1024 per FID; 3 complex points
		// in the second dimension give 6 FIDs, so 6144 bytes.
		assertEquals(3 * 2 * 1024, ser.length());

		MemoryDataSet back = read(new BrukerDataSetReader(), new File(dir, "1"));
		assertSameDimensions(source, back);
		assertArrayEquals(source.values, back.values, 0f);
		// The writer's acqus has no GRPDLY line here, so no group delay is published.
		assertFalse(back.supplemental.containsKey(BrukerDataSetReader.GROUP_DELAY_KEY));
	}

	@Test
	public void correctionShiftsByTheGroupDelayReadAndPublishesIt() throws IOException {
		// A real second dimension of 2 points gives 2 FIDs of 4 complex points, 8 numbers each.
		MemoryDataSet source = filled(dim(0, 4, true, "1H", 8000, 600.13f, 4.7f),
				dim(1, 2, false, "15N", 2000, 60.81f, 118));
		File dir = write(source);
		File acqus = new File(dir, "1/acqus");
		// Opened in append mode, so the line is added to the acqus the writer made.
		FileWriter w = new FileWriter(acqus, true);
		w.write("##$GRPDLY= 2.75\n");
		w.close();

		BrukerDataSetReader reader = new BrukerDataSetReader();
		reader.setAutoShift(true);
		reader.setGroupDelayAdjust(1);
		reader.setDoCorrection(true);
		MemoryDataSet back = read(reader, new File(dir, "1"));
		// The published value is the text from acqus, "2.75", as written.
		assertEquals("2.75", back.supplemental.get(BrukerDataSetReader.GROUP_DELAY_KEY));
		// each FID of 4 complex points (8 numbers) rotated left by 2 points
		float[] v = source.values;
		// First FID, slots 0–7: points 2 and 3 (v[4]..v[7]) then points 0 and 1; the second FID,
		// slots 8–15, follows the same pattern.
		assertArrayEquals(new float[] { v[4], v[5], v[6], v[7], v[0], v[1], v[2], v[3],
				v[12], v[13], v[14], v[15], v[8], v[9], v[10], v[11] }, back.values, 0f);
	}

	@Test
	public void frequencyDomainSetIsWrittenAndReadInProcessedForm() throws IOException {
		DimData d0 = dim(0, 4, true, "1H", 8000, 600.13f, 4.7f);
		DimData d1 = dim(1, 2, false, "13C", 3000, 150.9f, 40);
		// Both dimensions in the frequency domain make the writer produce the processed files
		// under pdata/1.
		d0.setDomain(AnalysisDomain.FREQUENCY);
		d1.setDomain(AnalysisDomain.FREQUENCY);
		d0.setFirstScalePoint(-1000);
		d1.setFirstScalePoint(500);
		MemoryDataSet source = filled(d0, d1);
		File dir = write(source);
		File pdata = new File(dir, "1/pdata/1");
		// Reals and imaginaries of the first dimension go to separate files: 4 points × 2 rows = 8
		// values, 32 bytes each.
		assertEquals(8 * 4, new File(pdata, "2rr").length());
		assertEquals(8 * 4, new File(pdata, "2ir").length());
		// FQR in Bruker's numbering of FT_mod
		assertEquals("2", AbstractMetaDataReader.parseParameters(new File(pdata, "procs")).get(FourierTransformMode.PROC_KEY));

		MemoryDataSet back = read(new BrukerDataSetReader(), pdata);
		assertSameDimensions(source, back);
		// First scale points come back within 1e-2.
		assertEquals(-1000, back.getDataByDim(0).getFirstScalePoint(), 1e-2f);
		assertEquals(500, back.getDataByDim(1).getFirstScalePoint(), 1e-2f);
		assertArrayEquals(source.values, back.values, 0f);
	}

	@Test
	public void processedFormFollowsTheDimensionSequence() throws IOException {
		DimData d0 = dim(0, 3, true, "1H", 8000, 600.13f, 4.7f);
		DimData d1 = dim(1, 2, false, "13C", 3000, 150.9f, 40);
		d0.setDomain(AnalysisDomain.FREQUENCY);
		d1.setDomain(AnalysisDomain.FREQUENCY);
		MemoryDataSet source = filled(d0, d1);
		File dir = new File(tmp.getRoot(), "out");
		// Written as big-endian INT32, so the values compared below are cast to int.
		BrukerDataSetWriter writer = new BrukerDataSetWriter(new OutputSpecification(dir.getPath(), true,
				ByteOrder.BIG_ENDIAN, NumericStorageType.INT32));
		// Dimension 1 is written first, so the set read back has 13C as its dimension 0.
		writer.setDimSequence(new int[] { 1, 0 });
		writer.write(source);

		MemoryDataSet back = read(new BrukerDataSetReader(), new File(dir, "1/pdata/1"));
		assertEquals("13C", back.getDataByDim(0).getName());
		assertEquals(2, back.getDataByDim(0).getSize());
		assertEquals(3, back.getDataByDim(1).getSize());
		// The source's complex dimension 0 comes back as dimension 1.
		assertEquals(ExperimentalCollectionMode.COMPLEX, back.getDataByDim(1).getDataMode());
		// back[i1][q][i0] = source[i0][q][i1]
		for (int i0 = 0; i0 < 3; i0++) {
			for (int q = 0; q < 2; q++) {
				for (int i1 = 0; i1 < 2; i1++) {
					// The source runs i0 fastest at 6 numbers per row; the result runs i1 fastest
					// over 2 real points. For i0 = 1, q = 1, i1 = 1 this compares source slot 9
					// with result slot 7, the source value truncated by Java's int cast.
					assertEquals((int) source.values[i1 * 6 + i0 * 2 + q], back.values[(i0 * 2 + q) * 2 + i1], 0f);
				}
			}
		}
	}

	@Test
	public void fourDimensionalSetIsWritten() throws IOException {
		// Sizes 2 complex, 2, 2 and 1 complex give 4 × 2 × 2 × 2 = 32 numbers.
		MemoryDataSet source = filled(dim(0, 2, true, "1H", 8000, 600.13f, 4.7f),
				dim(1, 2, false, "15N", 2000, 60.81f, 118), dim(2, 2, false, "13C", 3000, 150.9f, 40),
				dim(3, 1, true, "13C", 4000, 150.9f, 170));
		File dir = write(source);
		MemoryDataSet back = read(new BrukerDataSetReader(), new File(dir, "1"));
		assertSameDimensions(source, back);
		assertArrayEquals(source.values, back.values, 0f);
	}
}
