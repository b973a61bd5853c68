package edu.tellavik.connjur.core;

/**
 * This enum is ment to describe how data was collected.
 *
 * For instance, allow a user to specify real/complex data collection.
 */

public enum ExperimentalCollectionMode {
    /** real data only*/
    REAL(1),

    /** complex data, twice as many values as real points collected*/
    COMPLEX(2);

    /** number of data points required to get a single number of this mode */
    public final int NUMBERS_PER_DATA_POINT;

    /** one-letter code of the mode: R for REAL, C for COMPLEX */
    public final char CODE;


    // the constructor is used by the enum constants
    @SuppressWarnings({"UnusedDeclaration"})
    private ExperimentalCollectionMode(int numbersPerDataPoint) {
        // Example: 256 COMPLEX points take 512 stored numbers, because each point needs 2.
        this.NUMBERS_PER_DATA_POINT = numbersPerDataPoint;
        this.CODE = name().charAt(0);
    }
}
