package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

import java.io.IOException;

/**
 * Writes a data set in a vendor's format.
 */
public interface VendorFormatWriter extends VendorFormat {

	/** creates writers of one format */
	public interface Provider {
		VendorFormatWriter createInstance(OutputSpecification outputSpecification) throws IOException;

		/** @return name of the format */
		String destinationName();
	}

	/** @param sequence order in which the data set's dimensions are written, a permutation of 0 .. n-1 */
	void setDimSequence(int[] sequence);

	/** @param overwrite true if existing files may be replaced */
	void setOverwrite(boolean overwrite);

	void write(DataSet dataSet) throws IOException, UnexpectedDataException;
}
