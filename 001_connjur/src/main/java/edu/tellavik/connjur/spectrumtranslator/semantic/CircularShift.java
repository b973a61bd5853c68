package edu.tellavik.connjur.spectrumtranslator.semantic;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;

/**
 * Rotates the points of one dimension of a data set; points shifted off one end come back at the
 * other. Subclasses give the direction.
 */
public abstract class CircularShift {

	/**
	 * @param index output index
	 * @param numberPoints points to shift
	 * @return index, before wrapping into the dimension, of the input point that moves to index
	 */
	protected abstract int sourceIndex(int index, int numberPoints);

	/**
	 * Shifts every value, real and imaginary, of a dimension.
	 * @param dataSet input data set, left unchanged
	 * @param dimension 0-based dimension to shift
	 * @param numberPoints points to shift
	 * @return new data set with the shifted values
	 */
	public DataSet apply(DataSet dataSet, int dimension, int numberPoints) throws IOException, UnexpectedDataException {
		if (dimension < 0 || dimension >= dataSet.getNumberAxes()) {
			throw new IllegalArgumentException("invalid dimension " + dimension + " for " + dataSet.getNumberAxes() + "D data set");
		}
		DataSet outputSet = DataSetFactory.create(dataSet.getDimensionData());
		Shifter shifter = new Shifter(dataSet, outputSet, dimension, numberPoints);
		AdvancerLibrary.utilityAdvancer(dataSet).advance(shifter, new DataSetCoordinates(dataSet));
		return outputSet;
	}

	/**
	 * Fills each output point from the input point sourceIndex names, wrapped into the dimension.
	 */
	private class Shifter implements CoordinatesUser {
		private final DataSet input;
		private final DataSet output;
		private final int dimension;
		private final int numberPoints;
		private final int size;

		Shifter(DataSet input, DataSet output, int dimension, int numberPoints) {
			this.input = input;
			this.output = output;
			this.dimension = dimension;
			this.numberPoints = numberPoints;
			this.size = input.getDataByDim(dimension).getSize();
		}

		@Override
		public void apply(DataSetCoordinates coords) throws IOException, UnexpectedDataException {
			int index = coords.get(dimension).index;
			input.set(coords);
			input.setIndex(dimension, Math.floorMod(sourceIndex(index, numberPoints), size));
			output.set(coords);
			output.setIndexedValue(input.getIndexedValue());
		}
	}
}
