package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.nonuniform.Schedule;

import java.io.File;
import java.io.IOException;

/**
 * Reads a data set stored in a vendor's format.
 */
public interface VendorFormatReader extends VendorFormat {

	/** creates readers of one format */
	public interface Provider {
		VendorFormatReader createInstance();

		/** @return name of the format */
		String sourceName();
	}

	/** @param source the file or directory holding the data set */
	void setDataSource(File source) throws IOException;

	/**
	 * Read the data set.
	 *
	 * @param schedule sampling schedule of non-uniformly sampled data; null for uniform data
	 * @param dataControl {@link DataControl#ONLY_METADATA} to read the metadata only,
	 *            {@link DataControl#IGNORE_EXTRA_DATA} to accept extra data at the end of the input
	 * @return the data set read
	 */
	SwDataSet read(Schedule schedule, DataControl dataControl) throws IOException, UnexpectedDataException;
}
