package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.Quadrature;

/**
 * Position along one dimension: the point index and the quadrature component.
 */
public class DimensionCoordinate {

	/** zero-based point index */
	public int index;

	/** quadrature component; REAL for a real dimension */
	public Quadrature quad = Quadrature.REAL;

	@Override
	public String toString() {
		return index + "" + quad.shortDesc;
	}
}
