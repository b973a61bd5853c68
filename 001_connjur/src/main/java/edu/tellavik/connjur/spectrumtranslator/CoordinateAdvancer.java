package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;

/** Interface for classes which are used to traverse a NMR data structure.
 * These allow client code to implement the traversal itself the doesn't
 * depend on the specifics of the  data set, although there is of course
 * a contract that the algorithm of the traversal must be valid for the data set.
 *
 */
public interface CoordinateAdvancer extends Cloneable {

	/** Loop through a data set applying an arbitrary method to each peak.
	 * @param user Object implementing CoordinatesUser which provides the method of interest
	 * @param coordinates The  DataSetCoordinates m to be visited
	 * @throws IOException
	 * @throws UnexpectedDataException
	 */
	public void advance(CoordinatesUser user, DataSetCoordinates coordinates) throws IOException, UnexpectedDataException;

	/** @return number of times one advance applies the user */
	public int valuesAdvanced();

	/** @return copy of this advancer with its own copy of the chain below it */
	public CoordinateAdvancer clone() throws CloneNotSupportedException;

}
