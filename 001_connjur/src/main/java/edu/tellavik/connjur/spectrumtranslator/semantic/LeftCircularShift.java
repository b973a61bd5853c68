package edu.tellavik.connjur.spectrumtranslator.semantic;

/**
 * Shifts points toward index 0: with a shift of 1, point 1 moves to 0 and point 0 to the end.
 */
public class LeftCircularShift extends CircularShift {

	@Override
	protected int sourceIndex(int index, int numberPoints) {
		return index + numberPoints;
	}
}
