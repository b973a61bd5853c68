package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

/**
 * A position in a data set: one {@link DimensionCoordinate} per dimension, all starting at index 0,
 * REAL.
 */
public class DataSetCoordinates {

	private final DimensionCoordinate[] coordinates;

	/** coordinates with as many dimensions as the data set has axes */
	public DataSetCoordinates(DataSet dataSet) {
		this(dataSet.getNumberAxes());
	}

	public DataSetCoordinates(int numberDimensions) {
		coordinates = new DimensionCoordinate[numberDimensions];
		for (int i = 0; i < numberDimensions; i++)
			coordinates[i] = new DimensionCoordinate();
	}

	/** @return the (mutable) coordinate of the given zero-based dimension */
	public DimensionCoordinate get(int dimension) {
		return coordinates[dimension];
	}

	public int getNumberDimensions() {
		return coordinates.length;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < coordinates.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(coordinates[i]);
		}
		return sb.append(')').toString();
	}
}
