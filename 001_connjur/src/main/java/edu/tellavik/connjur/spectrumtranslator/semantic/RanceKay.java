/*
 * Recombines pairs of points for Rance-Kay sensitivity enhancement into a new data set with the
 * same dimension data. The string apply checks the single argument and rejects a second rancekay
 * in the history. The int apply checks that dimension 0 and the chosen dimension are complex,
 * builds an advancer chain and runs PhaseShifter over it. At each position PhaseShifter reads the
 * four real/imaginary combinations of those two dimensions from the input and writes their sums
 * and differences to the output.
 */
package edu.tellavik.connjur.spectrumtranslator.semantic;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Operation to perform Rance-Kay sensitivity enhancement
 * on varian data sets
 * 
 */
public class RanceKay extends SemanticAdapter {

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#apply(edu.tellavik.connjur.core.DataSet, java.lang.String[], java.util.List)
	 */
	public DataSet apply(DataSet dataSet, String[] parameter, List<SemanticOperator.History> previous) throws Exception {
		if (parameter.length == 0) {
			throw new IllegalArgumentException("Rance Kay operation requires specification of dimension");
		}
		// Any earlier operation named rancekay in the history makes this call fail, so the
		// recombination is applied at most once per data set.
		for (SemanticOperator.History h : previous) {
			if (h.name.equals(this.name())) {
				throw new IllegalArgumentException("Only one Rance Kay operation supported on a given data set");
			}
		}
		// Runs after the empty check, so here it rejects only two or more arguments, since
		// numParameters is 1.
		this.checkParameters(dataSet, parameter);
		String param = parameter[0];
		int rkDim;
		try {
			rkDim = Integer.parseInt(param);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("Rance Kay operation requires integer value to specify dimension; unrecognized parameter \"" + param  + "\" specified", nfe);
		}
		return apply(dataSet, rkDim);
	}

	/**
	 * Applies the recombination on a dimension.
	 * @param dataSet input data set
	 * @param rkDim 0-based dimension, at least 1
	 * @return new data set
	 */
	public DataSet apply(DataSet dataSet, int rkDim) throws IOException, UnexpectedDataException {
		int nDim = dataSet.getNumberAxes();
		// rkDim is a 0-based index and dimension 0 is excluded because PhaseShifter pairs rkDim
		// with dimension 0; for a 3-D set only 1 and 2 pass.
		if (! (rkDim >= 1 && rkDim < nDim) ) {
			throw new IllegalArgumentException("Rance Kay parameter must be between 1 and " + (nDim - 1) + " for given " + nDim + "D data set; illegal value " + rkDim + " specified");
		}
		checkComplex(0, rkDim, dataSet);
		checkComplex(rkDim, rkDim, dataSet);
		
		
		DimInfo[] diarray = dataSet.getDimensionData();
		DataSet outputSet = DataSetFactory.create(diarray);
		
		// Dimension 0 and rkDim are advanced with AdvancerLibrary.real and the others by their
		// collection mode; PhaseShifter asserts both paired dimensions are REAL on entry and
		// visits their imaginary points itself.
		CoordinateAdvancer adv = AdvancerLibrary.createChain();
		adv = AdvancerLibrary.real(0, dataSet.getDataByDim(0).getSize(), adv);
		for (int i = 1; i < nDim; i++) {
			if (i == rkDim) {
				adv = AdvancerLibrary.real(i, dataSet.getDataByDim(i).getSize(), adv);
			} else {
				adv = AdvancerLibrary.forExperimentalCollectionMode(dataSet, i, adv);
			}
		}
		
		DataSetCoordinates dsc = new DataSetCoordinates(dataSet);
		dataSet.set(dsc);
		outputSet.set(dsc);
		
		PhaseShifter phaseShifter = new PhaseShifter(dataSet, outputSet, rkDim);
		adv.advance(phaseShifter, dsc);
		
		return outputSet;
	}

	private class PhaseShifter implements CoordinatesUser
	{
		private DataSet input;
		private DataSet output;
		private int rancekayDim;
		/**
		 * Cleared with setLength(0) before each log line, so one buffer serves every point.
		 */
		StringBuffer sb = new StringBuffer();

		public PhaseShifter(DataSet input, DataSet output, int rancekayDim) {
			this.input = input;
			this.output = output;
			this.rancekayDim = rancekayDim;
		}

		public void apply(DataSetCoordinates coords) throws IOException,
				UnexpectedDataException {
        	input.set(coords);
        	output.set(coords);
        	assert(input.getPhase(0) == Quadrature.REAL);
        	assert(input.getPhase(rancekayDim) == Quadrature.REAL);
        	// Names give the phase of dimension 0, then that of rancekayDim. The reads go rr, ri,
        	// ii, ir, changing one phase at a time, which leaves the input at IMAGINARY on
        	// dimension 0 and REAL on rancekayDim.
        	float rr = input.getIndexedValue();
        	input.setPhase(rancekayDim, Quadrature.IMAGINARY);
        	float ri = input.getIndexedValue();
        	input.setPhase(0, Quadrature.IMAGINARY);
        	float ii = input.getIndexedValue();
        	input.setPhase(rancekayDim, Quadrature.REAL);
        	float ir = input.getIndexedValue();
        	
        	// E.g. rr=1, ri=2, ir=3, ii=4 gives rr_out=3, ii_out=1, ir_out=7, ri_out=-1.
        	float rr_out = ri + rr;
        	float ii_out = ri - rr;
        	float ir_out = ir + ii;
        	float ri_out = ir - ii;
        	
        	assert(output.getPhase(0) == Quadrature.REAL);
        	assert(output.getPhase(rancekayDim) == Quadrature.REAL);
        	// Writes follow the same phase path as the reads, so each output value lands at its
        	// matching combination of the two phases.
        	output.setIndexedValue(rr_out);
        	
        	output.setPhase(rancekayDim, Quadrature.IMAGINARY);
        	output.setIndexedValue(ri_out);
        	
        	output.setPhase(0, Quadrature.IMAGINARY);
        	output.setIndexedValue(ii_out);
        	
        	output.setPhase(rancekayDim, Quadrature.REAL);
        	output.setIndexedValue(ir_out);
        	
        	// The buffer is only filled when info logging is on, so per-point string building is
        	// skipped otherwise.
        	if (lg.isInfoEnabled()) {
        		sb.setLength(0);
        		sb.append(" rr: ");
        		sb.append(rr);
        		sb.append(" ri: ");
        		sb.append(ri);
        		sb.append(" ir: ");
        		sb.append(ir);
        		sb.append(" ii: ");
        		sb.append(ii);
        		sb.append(CodeUtil.NEWLINE);
        		
        		sb.append(" rr_out: ");
        		sb.append(rr_out);
        		sb.append(" ri_out: ");
        		sb.append(ri_out);
        		sb.append(" ir_out: ");
        		sb.append(ir_out);
        		sb.append(" ii_out: ");
        		sb.append(ii_out);
        		lg.info(sb.toString());
        	}

		}

	}

	/**
	 * ranceKayDim only feeds the error message; the check itself looks at dim alone.
	 */
	private void checkComplex(int dim, int ranceKayDim, DataSet dataSet) {
		if (dataSet.getDataByDim(dim).getDataMode() != ExperimentalCollectionMode.COMPLEX) {
			throw new IllegalArgumentException("Dimension " + dim + " must be complex for Rance Kay processing on dimension " + ranceKayDim);
		}		
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#name()
	 */
	public String name() {
		return "rancekay";
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#description()
	 */
	public String description() {
		return "Apply rance-kay sensitivity correction to varian data";
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.spectrumtranslator.semantic.SemanticOperator#numParameters()
	 */
	public int numParameters() {
		return 1;
	}

	
	private static Logger lg = Logger.getLogger(RanceKay.class);
}
