package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.nonuniform.Schedule;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Reader made of a metadata reader, which gives the data set and the layout of the data files,
 * and a binary data reader, which fills the data set from the files. A subclass sets the metadata
 * reader, usually in {@link #setDataSource(java.io.File)}.
 */
public abstract class VendorFormatReaderTemplate<M extends MetaDataReader> implements VendorFormatReader {

	protected M metaDataReader;

	protected BinaryDataReader binaryDataReader;

	public VendorFormatReaderTemplate(M metaDataReader, BinaryDataReader binaryDataReader) {
		this.metaDataReader = metaDataReader;
		this.binaryDataReader = binaryDataReader;
	}

	/** no options by default */
	public void setOptions(Map<String, String[]> options) {
	}

	/** no flags by default */
	public void setFlags(Set<String> flags) {
	}

	/**
	 * {@inheritDoc} Only uniform data is read: the schedule must be null.
	 */
	public SwDataSet read(Schedule schedule, DataControl dataControl) throws IOException, UnexpectedDataException {
		if (schedule != null)
			throw new UnsupportedOperationException(getClass().getName() + " does not read non-uniform data");
		if (metaDataReader == null)
			throw new IllegalStateException("data source not set");
		boolean metaDataOnly = dataControl.isSet(DataControl.ONLY_METADATA);
		MetaDataReader.DataPkg pkg = metaDataReader.read(metaDataOnly);
		if (!metaDataOnly)
			binaryDataReader.readData(pkg.layout, pkg.dataSet, dataControl.isSet(DataControl.IGNORE_EXTRA_DATA));
		return (SwDataSet) pkg.dataSet;
	}
}
