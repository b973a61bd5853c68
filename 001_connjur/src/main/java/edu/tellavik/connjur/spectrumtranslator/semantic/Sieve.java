package edu.tellavik.connjur.spectrumtranslator.semantic;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;
import java.util.Arrays;

/**
 * Makes a smaller data set that keeps only chosen points of one dimension.
 */
public class Sieve {
	private final SwDataSet dataSet;

	/**
	 * @param dataSet data set to sift, left unchanged
	 */
	public Sieve(SwDataSet dataSet) {
		this.dataSet = dataSet;
	}

	/**
	 * Keeps the points of a dimension at the given indexes, in the order given; every other
	 * dimension is kept whole, with real and imaginary values.
	 * @param dimension 0-based dimension
	 * @param indexes indexes of the points to keep
	 * @return new data set whose dimension has indexes.length points
	 */
	public SwDataSet sift(int dimension, int[] indexes) throws IOException, UnexpectedDataException {
		// a copy typed DimInfo[]: the data set's own array may be of a subtype, which a DimData
		// could not be stored in
		DimInfo[] dims = Arrays.copyOf(dataSet.getDimensionData(), dataSet.getNumberAxes(), DimInfo[].class);
		int size = dims[dimension].getSize();
		for (int index : indexes) {
			if (index < 0 || index >= size) {
				throw new IllegalArgumentException("index " + index + " outside dimension " + dimension + " of size " + size);
			}
		}
		DimData sifted = new DimData();
		sifted.copy(dims[dimension]);
		sifted.setSize(indexes.length);
		dims[dimension] = sifted;
		final SwDataSet outputSet = DataSetFactory.create(dims);
		Picker picker = new Picker(outputSet, dimension, indexes);
		AdvancerLibrary.utilityAdvancer(outputSet).advance(picker, new DataSetCoordinates(outputSet));
		return outputSet;
	}

	/**
	 * Fills each output point from the input point at the kept index.
	 */
	private class Picker implements CoordinatesUser {
		private final SwDataSet output;
		private final int dimension;
		private final int[] indexes;

		Picker(SwDataSet output, int dimension, int[] indexes) {
			this.output = output;
			this.dimension = dimension;
			this.indexes = indexes;
		}

		@Override
		public void apply(DataSetCoordinates coords) throws IOException, UnexpectedDataException {
			dataSet.set(coords);
			dataSet.setIndex(dimension, indexes[coords.get(dimension).index]);
			output.set(coords);
			output.setIndexedValue(dataSet.getIndexedValue());
		}
	}
}
