package edu.tellavik.connjur.spectrumtranslator.semantic;

/**
 * Shifts points away from index 0: with a shift of 1, point 0 moves to 1 and the last point to 0.
 */
public class RightCircularShift extends CircularShift {

	@Override
	protected int sourceIndex(int index, int numberPoints) {
		return index - numberPoints;
	}
}
