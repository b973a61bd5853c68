package edu.tellavik.connjur.core;

/**
 * Quadrature component of a data point: the real or the imaginary part.
 */
public enum Quadrature {
	REAL('R'),
	IMAGINARY('I');

	/** index of this component, usable as an array index (the ordinal) */
	public final int idx;

	/** one-letter description */
	public final char shortDesc;

	private Quadrature(char shortDesc) {
		this.idx = ordinal();
		this.shortDesc = shortDesc;
	}
}
