package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.Fid;

/**
 * Data set held in memory, with access by coordinates and to its FIDs.
 */
public interface SwDataSet extends DataSet, DataSource {

	/** set the value at the given coordinates */
	void set(DataSetCoordinates coords, float value);

	/** @return the FID holding the value at the given coordinates */
	Fid getFid(DataSetCoordinates coords);

	/** record an item of metadata beyond the dimension data, such as a reader's vendor value */
	void putSupplemental(String key, String value);
}
