package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DimInfo;

/**
 * Creates the data sets that readers fill. The program registers the implementation that makes
 * them.
 */
public final class DataSetFactory {

	/** makes a data set for given dimensions */
	public interface Implementation {
		SwDataSet create(DimInfo[] dimData, DataControl dataControl);
	}

	private static Implementation implementation;

	private DataSetFactory() {
	}

	public static void setImplementation(Implementation impl) {
		implementation = impl;
	}

	/** create a data set holding data for the given dimensions */
	public static SwDataSet create(DimInfo[] dimData) {
		return create(dimData, false);
	}

	/**
	 * create a data set for the given dimensions
	 * @param metaDataOnly true if the data set is to describe the data only, without holding values
	 */
	public static SwDataSet create(DimInfo[] dimData, boolean metaDataOnly) {
		if (implementation == null)
			throw new IllegalStateException("no DataSetFactory implementation set");
		DataControl dc = new DataControl();
		dc.set(metaDataOnly, DataControl.ONLY_METADATA);
		return implementation.create(dimData, dc);
	}
}
