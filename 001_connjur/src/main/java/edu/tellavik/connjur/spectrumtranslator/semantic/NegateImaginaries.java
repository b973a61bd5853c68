/*
 * Copies a data set point by point into a new set with the same dimension data, and flips the sign
 * of a point when an odd number of the chosen dimensions sit at their imaginary quadrature. apply
 * turns the 1-based arguments into flags and builds an advancer chain over the axes. It then runs
 * one pass per quadrature combination, with moreQuads stepping the combination and each pass
 * handing Copier or NegateCopier to the chain.
 */
package edu.tellavik.connjur.spectrumtranslator.semantic;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.IndexAdvancer;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
* Operator that copies a data set, negating each value once for every
* imaginary quadrature among the selected dimensions (all dimensions
* when none are given). Values with an even count are copied unchanged.
*/
public class NegateImaginaries extends SemanticAdapter {
	/**
	 * Set by apply and read by both inner copiers, which position input and output at the same
	 * coordinates on each call.
	 */
	private DataSet inputSet;
	private DataSet outputSet;

    /* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#apply(edu.tellavik.connjur.core.DataSet, java.lang.String[], java.util.List)
	 */
	public DataSet apply(DataSet dataSet, String[] dimensions, List<SemanticOperator.History> ignored) throws IOException, UnexpectedDataException {
		inputSet = dataSet;
		int nDim = dataSet.getNumberAxes();
		boolean[] negateDim = new boolean[nDim];
		// No arguments selects every dimension; otherwise each argument is a 1-based dimension
		// number, and repeating one just sets the same flag again.
		if (dimensions.length == 0) {
			for (int i = 0; i < nDim; i++) {
				negateDim[i] = true;
			}
		} else {
			for (String dstr : dimensions) {
				int dim;
				try {
					dim = Integer.parseInt(dstr);
				} catch (NumberFormatException nfe) {
					throw new IllegalArgumentException("options for negateimaginaries must be integers, invalid argument " + dstr + "received");
				}
				// For a 3-D set only 1, 2 or 3 pass; 0 or 4 throws.
				if (dim < 1 || dim > nDim) {
					throw new IllegalArgumentException("options for negateimaginaries must be integer betweeen 1 and " + nDim + " for this data set");
				}
				negateDim[dim - 1] = true;
			}
		}
		
		DimInfo[] diarray = dataSet.getDimensionData();
		outputSet = DataSetFactory.create(diarray);
		CoordinateAdvancer adv = AdvancerLibrary.createChain();
		// Wraps one IndexAdvancer per axis, given that axis's size, around the chain built so far.
		for (int i = 0; i < nDim; i++) {
			int size = inputSet.getDataByDim(i).getSize();
			adv = new IndexAdvancer(i, size, adv);
		}
		// quads starts all REAL; moreQuads only ever flips complex dimensions, so non-complex ones
		// stay REAL in every pass.
		Quadrature[] quads = new Quadrature[nDim];
		boolean[] isComplex = new boolean[nDim];
		for (int i = 0; i < nDim; i++) {
			quads[i] = Quadrature.REAL;
			isComplex[i] = diarray[i].getDataMode() == ExperimentalCollectionMode.COMPLEX; 
		}

		Copier copier = new Copier();
		NegateCopier negateCopier = new NegateCopier();
		DataSetCoordinates dsc = new DataSetCoordinates(inputSet);

		// The first pass copies unchanged using the coordinates' initial quadratures, before any
		// value from quads has been applied to dsc.
		adv.advance(copier, dsc);
		while(moreQuads(quads, isComplex)) {
			for (int i = 0; i < nDim; i++) {
				dsc.get(i).quad = quads[i];
			}
			// Counts selected dimensions at IMAGINARY; e.g. with dimensions 1 and 2 selected,
			// [IMAGINARY, REAL] gives 1 and is negated, while [IMAGINARY, IMAGINARY] gives 2 and
			// is copied as is.
			int negateCount = 0;
			for (int i = 0; i < nDim; i++) {
				if (negateDim[i] && quads[i] == Quadrature.IMAGINARY) {
					negateCount ++;
				}
			}
			if (negateCount % 2 == 0) {
				adv.advance(copier, dsc);
				if (lg.isInfoEnabled()) {
					lg.info("copying " + dsc);
				}
			} else {
				adv.advance(negateCopier, dsc);
				if (lg.isInfoEnabled()) {
					lg.info("negate copying " + dsc);
				}
			}
		}
		return outputSet;
	}

	/**
	 * Advances quads to the next combination with the last dimension changing fastest: it finds
	 * the rightmost complex dimension still REAL, makes it IMAGINARY and resets all later ones to
	 * REAL. With two complex dimensions successive calls give [R,I], [I,R], [I,I], then false.
	 * With no complex dimension it returns false at once, so only the first pass runs.
	 */
	private boolean moreQuads(Quadrature[] quads, boolean[] isComplex) {
		int scanner = quads.length - 1;
		while (scanner >= 0) {
			if (quads[scanner] == Quadrature.REAL && isComplex[scanner]) {
				quads[scanner]= Quadrature.IMAGINARY;
				for (int i = scanner + 1; i < quads.length; i++) {
					quads[i]= Quadrature.REAL;
				}
				return true;
			}
			scanner --;
		}
		return false;
	}

	/**
	 * internal class for copying data
	 */
	private class Copier implements CoordinatesUser {
		public void apply(DataSetCoordinates coords) throws IOException, UnexpectedDataException {
			inputSet.set(coords);
			outputSet.set(coords);
			outputSet.setIndexedValue(inputSet.getIndexedValue());
		}
	}

	/**
	 * internal class for copying data with negation
	 */
	private class NegateCopier implements CoordinatesUser {
		public void apply(DataSetCoordinates coords) throws IOException, UnexpectedDataException {
			inputSet.set(coords);
			outputSet.set(coords);
			outputSet.setIndexedValue(-1 * inputSet.getIndexedValue());
		}
	}

    /* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#numParameters()
	 */
	public int numParameters() {
		return -100;
	}

    /* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#name()
	 */
	public String name() {
		return "negateimaginaries";
	}

    /* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#description()
	 */
	public String description() {
		return "Negates values once for each imaginary quadrature.";
	}

    private static Logger lg = Logger.getLogger(NegateImaginaries.class);
}
