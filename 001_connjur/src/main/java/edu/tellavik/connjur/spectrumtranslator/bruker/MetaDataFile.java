package edu.tellavik.connjur.spectrumtranslator.bruker;

import java.io.File;

/**
 * This enum stores possible Bruker file paths.
 */
public enum MetaDataFile {
	ACQUISITION_DATA  ("fid",   "ser",  "ser",  "ser"),
	ACQUISITION_PARAM ("acqu",  "acqu2","acqu3","acqu4"),
	ACQUISTION_STATUS ("acqus", "acqu2s","acqu3s","acqu4s"),
	PROCESSING_PARAM  ("proc",  "proc2","proc3","proc4"),
	PROCESSING_STATUS ("procs", "proc2s","proc3s","proc4s");

	/**
	 * Slot 0 is unused, so the index equals the dimension number 1 to 4.
	 */
	private String[] name = new String[5];

	private MetaDataFile(String dimensionOneName, String dimensionTwoName,
		String dimensionThreeName, String dimensionFourName)
	{
		name[1] = dimensionOneName;
		name[2] = dimensionTwoName;
		name[3] = dimensionThreeName;
		name[4] = dimensionFourName;
	}

	/**
	 * Example: PROCESSING_PARAM for dimension 3 under dir gives dir/proc3. The range is checked
	 * only when assertions are enabled.
	 */
	File fileFor(File baseDir, int numDim) {
		assert(numDim > 0);
		assert(numDim <= 4);
		return createPath(baseDir, name[numDim]);
	}

	/**
	 * The standard Bruker data path underneath a given directory
	 */
	public static File acquisitionDir(File baseDir) {
		return createPath(baseDir, "1");
	}

	/**
	 * The standard Bruker data path underneath a given directory
	 */
	public static File pdataDir(File baseDir) {
		return createPath(baseDir, "1", "pdata", "1");
	}


	/**
	 * Combine varargs for base path and all intermediate directories into the
	 * complete path.
	 */
	public static File createPath(File baseDir, String ... dirs) {
		// Joins the parts with the platform separator. A null baseDir throws NullPointerException.
		StringBuilder sb = new StringBuilder(baseDir.getPath());
		for (String d: dirs) {
			sb.append(File.separator).append(d);
		}
		return new File(sb.toString());
	}
}
