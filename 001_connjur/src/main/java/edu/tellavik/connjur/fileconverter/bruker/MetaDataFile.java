/*
 * Names the Bruker files for each dimension count and builds paths under a base directory. Each
 * constant keeps its names for dimensions 1 to 4 in slots 1 to 4 of a five-slot array, so fileFor
 * can index by the dimension number directly, and slot 0 stays null.
 */
package edu.tellavik.connjur.fileconverter.bruker;

import java.io.File;

public enum MetaDataFile {

    ACQUISITION_DATA("fid", "ser", "ser", "ser"),

    ACQUISITION_PARAM("acqu", "acqu2", "acqu3", "acqu4"),

    ACQUISTION_STATUS("acqus", "acqu2s", "acqu3s", "acqu4s"),

    PROCESSING_PARAM("proc", "proc2", "proc3", "proc4"),

    PROCESSING_STATUS("procs", "proc2s", "proc3s", "proc4s");

    private String[] name = new String[5];

    private MetaDataFile(String dimensionOneName, String dimensionTwoName,
            String dimensionThreeName, String dimensionFourName) {
        name[1] = dimensionOneName;
        name[2] = dimensionTwoName;
        name[3] = dimensionThreeName;
        name[4] = dimensionFourName;
    }

    /**
     * With assertions disabled, numDim 5 or more, or below 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    File fileFor(File baseDir, int numDim) {
        assert (numDim > 0);
        assert (numDim <= 4);

        return createPath(baseDir, name[numDim]);
    }

    public static File acquisitionDir(File baseDir) {
        return createPath(baseDir, "1");
    }

    /**
     * For base B this gives B/1/pdata/1, which lies inside acquisitionDir's B/1.
     */
    public static File pdataDir(File baseDir) {
        return createPath(baseDir, "1", "pdata", "1");
    }

    /**
     * Appends each part after File.separator without normalising it; with no parts, the result has
     * baseDir's own path.
     */
    public static File createPath(File baseDir, String... parts) {
        StringBuilder sb = new StringBuilder(baseDir.getPath());
        for (String part : parts) {
            sb.append(File.separator);
            sb.append(part);
        }

        return new File(sb.toString());
    }
}
