/*
 * Writes in-memory sets as a Varian directory with a fid and a procpar, then reads them back under
 * chosen channel assignments. The tests check the fid length, each dimension's parameters and
 * values, and how a channel assignment moves a channel's name and frequency to another dimension.
 * They also check how a written dimension order changes the order in which dimensions come back.
 */
package edu.tellavik.connjur.spectrumtranslator.varian;

import static edu.tellavik.connjur.spectrumtranslator.MemoryDataSet.dim;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.MemoryDataSet;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes data sets as Varian file sets (fid and procpar) and reads them back.
 */
public class VarianRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void install() {
		MemoryDataSet.install();
	}

	private File write(MemoryDataSet ds, int[] dimSequence) throws IOException {
		// Overwrites the caller's values, so the caller's source holds exactly what was written
		// and can be compared with what is read.
		for (int i = 0; i < ds.values.length; i++) {
			ds.values[i] = i * 0.5f - 9;
		}
		File dir = new File(tmp.getRoot(), "out");
		VarianWriter writer = new VarianWriter(new OutputSpecification(dir.getPath(), true, ByteOrder.BIG_ENDIAN,
				NumericStorageType.IEEE_FLOAT32));
		if (dimSequence != null) {
			// With null the writer keeps its own dimension order.
			writer.setDimSequence(dimSequence);
		}
		writer.write(ds);
		return dir;
	}

	private static MemoryDataSet read(File dir, ChannelAssign[] assignments) throws IOException {
		VarianReader reader = new VarianReader();
		reader.setDataSource(dir);
		reader.setChannelAssignments(assignments);
		return (MemoryDataSet) reader.read(null, new DataControl());
	}

	@Test
	public void twoDimensionalSetReadsBackAndChannelsNameTheDimensions() throws IOException {
		MemoryDataSet source = new MemoryDataSet(dim(0, 5, true, "H1", 8000, 600.13f, 4.7f),
				dim(1, 3, true, "N15", 2000, 60.81f, 118));
		// 6 FIDs come from 3 complex points × 2, and 10 floats from 5 complex points × 2, giving
		// 32 + 6 × 68 = 440 bytes.
		File dir = write(source, null);
		// file header, then 6 FIDs each with a block header and 10 floats
		assertEquals(32 + 6 * (28 + 10 * 4), new File(dir, "fid").length());

		// Channels 1 and 2 go to dimensions 0 and 1, matching the order in which the source names
		// them.
		MemoryDataSet back = read(dir, new ChannelAssign[] { new ChannelAssign(1, 0, false), new ChannelAssign(2, 1, false) });
		for (int d = 0; d < 2; d++) {
			DimInfo e = source.getDataByDim(d);
			DimInfo a = back.getDataByDim(d);
			assertEquals(e.getSize(), a.getSize());
			assertEquals(e.getDataMode(), a.getDataMode());
			assertEquals(e.getName(), a.getName());
			assertEquals(e.getSweepWidth(), a.getSweepWidth(), 0f);
			assertEquals(e.getSpectralFrequency(), a.getSpectralFrequency(), 0f);
			// The carrier is the only value compared with a tolerance, of 1e-4 ppm; the rest must
			// match exactly.
			assertEquals(e.getCarrierPPM(), a.getCarrierPPM(), 1e-4f);
		}
		assertArrayEquals(source.values, back.values, 0f);

		// channel 1 (tn, sfrq) assigned to the second dimension
		MemoryDataSet assigned = read(dir, ChannelAssign.parseSpecifications(new String[] { "1@2" }));
		assertEquals("H1", assigned.getDataByDim(1).getName());
		assertEquals(600.13f, assigned.getDataByDim(1).getSpectralFrequency(), 0f);
		// The sweep width stays that of dimension 1 itself; only the name and spectral frequency
		// follow the channel.
		assertEquals(2000, assigned.getDataByDim(1).getSweepWidth(), 0f);
	}

	@Test
	public void phaseArrayFollowsTheWrittenOrder() throws IOException {
		// the complex indirect dimension 1 is written second
		MemoryDataSet source = new MemoryDataSet(dim(0, 2, true, "H1", 8000, 600.13f, 4.7f),
				dim(1, 2, true, "N15", 2000, 60.81f, 118), dim(2, 3, false, "C13", 3000, 150.9f, 40));
		// Writing dimension 2 before dimension 1 puts the real dimension second and the complex
		// dimension third in the file.
		File dir = write(source, new int[] { 0, 2, 1 });

		MemoryDataSet back = read(dir, ChannelAssign.defaultAssignments());
		// Read back in written order, the real dimension becomes dimension 1 and the complex
		// dimension becomes dimension 2.
		assertEquals(ExperimentalCollectionMode.REAL, back.getDataByDim(1).getDataMode());
		assertEquals(ExperimentalCollectionMode.COMPLEX, back.getDataByDim(2).getDataMode());
		assertEquals("N15", back.getDataByDim(2).getName());
		// source[i2][i1, q][fid] is back[i1, q][i2][fid], with FIDs of 4 numbers
		for (int i1 = 0; i1 < 2; i1++) {
			for (int q = 0; q < 2; q++) {
				for (int i2 = 0; i2 < 3; i2++) {
					for (int k = 0; k < 4; k++) {
						// For example, i1=1, q=0, i2=2, k=3 compares source index (8+2)×4+3=43
						// with back index (2×3+2)×4+3=35.
						assertEquals(source.values[(i2 * 4 + i1 * 2 + q) * 4 + k],
								back.values[((i1 * 2 + q) * 3 + i2) * 4 + k], 0f);
					}
				}
			}
		}
	}
}
