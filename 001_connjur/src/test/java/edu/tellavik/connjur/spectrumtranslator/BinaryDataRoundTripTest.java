package edu.tellavik.connjur.spectrumtranslator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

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
	private static final int NUMBERS = N0 * 2 * N1 * 2;

	@Test
	public void complexTwoDimensionalSetReadsBackWithSameValues() throws IOException {
		ArrayDataSet source = newDataSet();
		for (int i = 0; i < NUMBERS; i++)
			source.values[i] = i * 1.5f - 7;
		File file = new File(tmp.getRoot(), "data.bin");

		new BinaryDataWriter().writeData(source, outputLayout(source, file, ByteOrder.LITTLE_ENDIAN));
		assertEquals(NUMBERS * 4, file.length());

		ArrayDataSet target = newDataSet();
		new BinaryDataReader().readData(inputLayout(target, file, NUMBERS * 4), target, false);
		assertArrayEquals(source.values, target.values, 0f);
	}

	@Test(expected = UnexpectedDataException.class)
	public void extraDataAtEndIsRejectedUnlessIgnored() throws IOException {
		ArrayDataSet source = newDataSet();
		File file = new File(tmp.getRoot(), "data.bin");
		new BinaryDataWriter().writeData(source, outputLayout(source, file, ByteOrder.BIG_ENDIAN));

		// The layout takes one complex point fewer than the file holds.
		ArrayDataSet target = new ArrayDataSet(dim(0, N0 - 1), dim(1, N1));
		InputLayoutDesc layout = inputLayout(target, file, NUMBERS * 4);
		layout.setEndian(ByteOrder.BIG_ENDIAN);
		new BinaryDataReader().readData(layout, target, true);
		new BinaryDataReader().readData(layout, target, false);
	}

	@Test(expected = Utilities.FileAlreadyExistsException.class)
	public void existingFileIsNotOverwrittenUnlessAllowed() throws IOException {
		ArrayDataSet source = newDataSet();
		File file = new File(tmp.getRoot(), "data.bin");
		OutputLayoutDesc layout = outputLayout(source, file, ByteOrder.BIG_ENDIAN);
		layout.setOverwrite(true);
		new BinaryDataWriter().writeData(source, layout);
		new BinaryDataWriter().writeData(source, layout);
		layout.setOverwrite(false);
		new BinaryDataWriter().writeData(source, layout);
	}

	private static ArrayDataSet newDataSet() {
		return new ArrayDataSet(dim(0, N0), dim(1, N1));
	}

	private static DimData dim(int dimension, int size) {
		DimData d = new DimData();
		d.setDimension(dimension);
		d.setSize(size);
		d.setDataMode(ExperimentalCollectionMode.COMPLEX);
		return d;
	}

	private static OutputLayoutDesc outputLayout(DataSet ds, File file, ByteOrder order) {
		OutputLayoutDesc layout = new OutputLayoutDesc(2);
		layout.setEndian(order);
		layout.setDataType(NumericStorageType.IEEE_FLOAT32);
		layout.setFileDescriptor(new OutputFileDesc(file, NUMBERS * 4));
		layout.setAdvancer(AdvancerLibrary.utilityAdvancer(ds));
		return layout;
	}

	private static InputLayoutDesc inputLayout(DataSet ds, File file, int bytes) {
		InputLayoutDesc layout = new InputLayoutDesc(2);
		layout.setEndian(ByteOrder.LITTLE_ENDIAN);
		layout.setDataType(NumericStorageType.IEEE_FLOAT32);
		layout.setFileDescriptor(new InputFileDesc(file, bytes));
		layout.setAdvancer(AdvancerLibrary.utilityAdvancer(ds));
		return layout;
	}

	/** In-memory 2-D data set; one slot per index and quadrature of each dimension. */
	private static class ArrayDataSet implements DataSet {
		final DimInfo[] dims;
		final float[] values;
		private final int[] index = new int[2];
		private final Quadrature[] phase = { Quadrature.REAL, Quadrature.REAL };
		private String comment;
		private NumericStorageType sourceType;

		ArrayDataSet(DimInfo d0, DimInfo d1) {
			dims = new DimInfo[] { d0, d1 };
			values = new float[d0.getTotalPoints() * d1.getTotalPoints()];
		}

		private int slot() {
			int p0 = index[0] * 2 + phase[0].idx;
			int p1 = index[1] * 2 + phase[1].idx;
			return p1 * dims[0].getTotalPoints() + p0;
		}

		public void setIndex(int dim, int i) {
			index[dim] = i;
		}

		public int getIndex(int dim) {
			return index[dim];
		}

		public void setPhase(int dim, Quadrature q) {
			phase[dim] = q;
		}

		public Quadrature getPhase(int dim) {
			return phase[dim];
		}

		public void set(DataSetCoordinates dsc) {
			for (int d = 0; d < 2; d++) {
				index[d] = dsc.get(d).index;
				phase[d] = dsc.get(d).quad;
			}
		}

		public void setIndexedValue(float value) {
			values[slot()] = value;
		}

		public float getIndexedValue() {
			return values[slot()];
		}

		public int getNumberAxes() {
			return 2;
		}

		public DimInfo[] getDimensionData() {
			return dims;
		}

		public DimInfo getDataByDim(int dim) {
			return dims[dim];
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getComment() {
			return comment;
		}

		public void setSourceDataType(NumericStorageType type) {
			sourceType = type;
		}

		public NumericStorageType getSourceDataType() {
			return sourceType;
		}

		public SizeDescription sizeAndDescription() {
			return new SizeDescription(values.length, "2-D test set");
		}
	}
}
