/*
 * Both helpers build a layout over a single file descriptor with an advancer from AdvancerLibrary
 * over the given data set, so writer and reader walk the numbers in the same order. The output
 * layout takes its byte order from the caller; the input layout defaults to little-endian, and a
 * test reading a big-endian file has to reset it. Tests cover exact value round trip, leftover
 * bytes, refusal to overwrite, and one footer per exactly filled file.
 */
package edu.tellavik.connjur.spectrumtranslator;

import static edu.tellavik.connjur.spectrumtranslator.MemoryDataSet.dim;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.core.DataSet;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writes a complex 2-D data set through OutputLayoutDesc and BinaryDataWriter and reads it back
 * through InputLayoutDesc and BinaryDataReader.
 */
public class BinaryDataRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 3 complex points by 2 complex points: 12 numbers */
	private static final int N0 = 3;
	private static final int N1 = 2;
	/**
	 * 3 complex points give 6 numbers and 2 complex points give 4, so 6 × 4 = 24 numbers, 96 bytes
	 * as 32-bit floats.
	 */
	private static final int NUMBERS = N0 * 2 * N1 * 2;

	@Test
	public void complexTwoDimensionalSetReadsBackWithSameValues() throws IOException {
		MemoryDataSet source = newDataSet();
		for (int i = 0; i < NUMBERS; i++)
			source.values[i] = i * 1.5f - 7;
		File file = new File(tmp.getRoot(), "data.bin");

		new BinaryDataWriter().writeData(source, outputLayout(source, file, ByteOrder.LITTLE_ENDIAN));
		// 24 numbers × 4 bytes = 96 bytes: no header or footer is added.
		assertEquals(NUMBERS * 4, file.length());

		MemoryDataSet target = newDataSet();
		// The false argument does not ignore extra data, so the file must hold exactly what the
		// layout takes.
		new BinaryDataReader().readData(inputLayout(target, file, NUMBERS * 4), target, false);
		// A delta of 0 demands bit-identical floats.
		assertArrayEquals(source.values, target.values, 0f);
	}

	@Test(expected = UnexpectedDataException.class)
	public void extraDataAtEndIsRejectedUnlessIgnored() throws IOException {
		MemoryDataSet source = newDataSet();
		File file = new File(tmp.getRoot(), "data.bin");
		new BinaryDataWriter().writeData(source, outputLayout(source, file, ByteOrder.BIG_ENDIAN));

		// The layout takes one complex point fewer than the file holds.
		MemoryDataSet target = new MemoryDataSet(dim(0, N0 - 1, true), dim(1, N1, true));
		// The target now holds 2 × 2 × 2 × 2 = 16 numbers, 64 bytes, while the file has 96,
		// leaving 32 bytes unread.
		InputLayoutDesc layout = inputLayout(target, file, NUMBERS * 4);
		// The writer used big-endian, and inputLayout defaults to little-endian.
		layout.setEndian(ByteOrder.BIG_ENDIAN);
		// With extra data ignored this read succeeds; the next one, not ignoring it, is expected
		// to throw UnexpectedDataException.
		new BinaryDataReader().readData(layout, target, true);
		new BinaryDataReader().readData(layout, target, false);
	}

	@Test(expected = Utilities.FileAlreadyExistsException.class)
	public void existingFileIsNotOverwrittenUnlessAllowed() throws IOException {
		MemoryDataSet source = newDataSet();
		File file = new File(tmp.getRoot(), "data.bin");
		OutputLayoutDesc layout = outputLayout(source, file, ByteOrder.BIG_ENDIAN);
		layout.setOverwrite(true);
		new BinaryDataWriter().writeData(source, layout);
		// The second write replaces the file made by the first while overwrite is allowed.
		new BinaryDataWriter().writeData(source, layout);
		layout.setOverwrite(false);
		// Only this third write, after overwrite is turned off, is expected to throw
		// FileAlreadyExistsException.
		new BinaryDataWriter().writeData(source, layout);
	}

	@Test
	public void aFileFilledExactlyGetsItsFooterOnce() throws IOException {
		// One real dimension of 2 points: two floats, 8 bytes in all.
		MemoryDataSet source = new MemoryDataSet(dim(0, 2, false));
		final int[] footers = new int[2];
		OutputFileDesc[] files = new OutputFileDesc[2];
		for (int i = 0; i < 2; i++) {
			final int f = i;
			// Each part takes 4 bytes, exactly one float; the subclass counts calls to getFooter
			// and gives a one-byte footer.
			files[i] = new OutputFileDesc(new File(tmp.getRoot(), "part" + i), 4) {
				public byte[] getFooter() {
					footers[f]++;
					return new byte[] { 9 };
				}
			};
		}
		OutputLayoutDesc layout = new OutputLayoutDesc(1);
		layout.setEndian(ByteOrder.BIG_ENDIAN);
		layout.setDataType(NumericStorageType.IEEE_FLOAT32);
		// Two 4-byte descriptors force the writer to fill the first file and move on to the
		// second.
		layout.setFileDescriptors(Arrays.asList(files));
		layout.setAdvancer(AdvancerLibrary.utilityAdvancer(source));

		new BinaryDataWriter().writeData(source, layout);
		// Each file is asked for its footer once, even though each becomes full right at its last
		// value.
		assertArrayEquals(new int[] { 1, 1 }, footers);
		// 4 data bytes plus the 1-byte footer.
		assertEquals(5, files[1].getFilepath().length());
	}

	private static MemoryDataSet newDataSet() {
		return new MemoryDataSet(dim(0, N0, true), dim(1, N1, true));
	}

	private static OutputLayoutDesc outputLayout(DataSet ds, File file, ByteOrder order) {
		OutputLayoutDesc layout = new OutputLayoutDesc(2);
		layout.setEndian(order);
		layout.setDataType(NumericStorageType.IEEE_FLOAT32);
		layout.setFileDescriptor(new OutputFileDesc(file, NUMBERS * 4));
		layout.setAdvancer(AdvancerLibrary.utilityAdvancer(ds));
		return layout;
	}

	/**
	 * bytes is the size the descriptor declares, which may differ from the real file length, as in
	 * the extra-data test.
	 */
	private static InputLayoutDesc inputLayout(DataSet ds, File file, int bytes) {
		InputLayoutDesc layout = new InputLayoutDesc(2);
		layout.setEndian(ByteOrder.LITTLE_ENDIAN);
		layout.setDataType(NumericStorageType.IEEE_FLOAT32);
		layout.setFileDescriptor(new InputFileDesc(file, bytes));
		layout.setAdvancer(AdvancerLibrary.utilityAdvancer(ds));
		return layout;
	}
}
