package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;

/**
 * Default implementation of a CoordinateAdvancer -- apply the user to the coordinates
 */
public class ChildApplicator implements CoordinateAdvancer {

	/**
	 * Default implementation, for completing advance. This just calls user on coordinates.
	 * This can be overridden in descendent classes.
	 * @param user the user
	 * @param coords coordinates
	 * @throws IOException
	 * @throws UnexpectedDataException
	 */
	public void advance(final CoordinatesUser user, final DataSetCoordinates coords) throws IOException,
			UnexpectedDataException {
		// Terminal step with no looping, so each call hands the current coordinates to the user
		// exactly once.
		user.apply(coords);
	}

	public int valuesAdvanced() {
		return 1;
	}

	@Override
	public ChildApplicator clone() throws CloneNotSupportedException {
		return (ChildApplicator) super.clone();
	}

	public String toString() {
		return "ChildApplicator";
	}
}
