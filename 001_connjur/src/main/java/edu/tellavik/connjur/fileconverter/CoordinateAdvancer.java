package edu.tellavik.connjur.fileconverter;

import java.io.IOException;

/** Interface for classes which are used to traverse a NMR data structure.
 * These allow client code to implement the traversal itself the doesn't
 * depend on the specifics of the  data set, although there is of course
 * a contract that the algorithm of the traversal must be valid for the data set.
 *
 */
public interface CoordinateAdvancer {

	/** Loop through a data set applying an arbitrary method to each peak.
	 * @param user Object implementing CoordinatesUser which provides the method of interest
	 * @param coordinates The  DataSetCoordinates m to be visited
	 * @throws IOException
	 * @throws UnexpectedDataException
	 */
	public void advance(CoordinatesUser user, DataSetCoordinates coordinates) throws IOException, UnexpectedDataException;

}
