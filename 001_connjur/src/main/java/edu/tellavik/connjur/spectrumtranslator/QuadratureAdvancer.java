package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.Quadrature;

import java.io.IOException;

/**
 * Sets the quadrature of one dimension to REAL and then to IMAGINARY, calling the child advancer
 * for each, then restores the initial quadrature.
 */
public class QuadratureAdvancer implements LinkedCoordinateAdvancer {

	private CoordinateAdvancer child;

	/** dimension whose quadrature is advanced */
	private final int dim;

	public QuadratureAdvancer(int dimension, CoordinateAdvancer child) {
		this.dim = dimension;
		this.child = child;
	}

	public void advance(CoordinatesUser user, DataSetCoordinates coords) throws IOException, UnexpectedDataException {
		Quadrature initial = coords.get(dim).quad;
		coords.get(dim).quad = Quadrature.REAL;
		child.advance(user, coords);
		coords.get(dim).quad = Quadrature.IMAGINARY;
		child.advance(user, coords);
		coords.get(dim).quad = initial;
	}

	public int valuesAdvanced() {
		return 2 * child.valuesAdvanced();
	}

	@Override
	public QuadratureAdvancer clone() throws CloneNotSupportedException {
		QuadratureAdvancer copy = (QuadratureAdvancer) super.clone();
		copy.child = child.clone();
		return copy;
	}

	public CoordinateAdvancer getChild() {
		return child;
	}

	public void setChild(CoordinateAdvancer child) {
		this.child = child;
	}

	public String toString() {
		return "QuadratureAdvancer on dimension " + dim + " slower than " + CodeUtil.NEWLINE + child.toString();
	}
}
