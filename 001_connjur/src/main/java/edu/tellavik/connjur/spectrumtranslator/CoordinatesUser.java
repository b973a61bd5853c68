package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;

/** Interface for classes which wish to make use of loops over NMR Data
 * @see CoordinateAdvancer
 */
public interface CoordinatesUser {

	/** Apply method of interest to an element of a DataSet.
	 * @param pm  DataSetCoordinates describing a single position in a DataSet.
	 * @throws IOException
	 */
	void apply(DataSetCoordinates pm) throws IOException, UnexpectedDataException;

}
