package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

import java.io.IOException;

/**
 * Generates an OutputLayoutDesc for writing a data set. mirrors {@link InputLayoutGenerator}
 */
public interface OutputLayoutGenerator {

	/**
	 * @param dataSet data set to be written
	 * @return layout of the output files
	 */
	public OutputLayoutDesc generateLayout(DataSet dataSet) throws IOException, UnexpectedDataException;

	/**
	 * @param sequence order in which the data set's dimensions are written, a permutation of 0 .. n-1
	 */
	public void setDimSequence(int[] sequence);
}
