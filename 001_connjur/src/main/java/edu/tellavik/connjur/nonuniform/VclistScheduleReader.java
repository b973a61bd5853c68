package edu.tellavik.connjur.nonuniform;

import java.io.File;
import java.io.IOException;

/**
 * Reads non-uniform schedule input from a vclist file.
 */
public class VclistScheduleReader extends ScheduleReaderBase {
    /** Number of actual value lines in this schedule. */
    private int numberNonCommentLines = 0;
    /** Reads a vclist file.
     *
     * @param input source file 
     * @param delayBaseIndex base index of the delays in the file
     */
    public VclistScheduleReader(final File input, final int delayBaseIndex) {
        super(input, delayBaseIndex, Schedule.Mode.UNIQUE);
        openFile();
    }

    /** Gets the number of lines in this vclist exclusive of comments.
     *
     * @return the number of non-comment content lines in this
     * schedule
     */
    public int getNumberLines() {
        return numberNonCommentLines;
    }

    /** Creates a schedule from an assumedly two-column vclist input
     * source, reading one number per non-comment line and grouping
     * <code>numberColumns</code> numbers into each schedule entry.
     *
     * @param numberColumns number of columns to expect internally to
     * the Schedule; this is separate from the input.  For Bruker
     * BEST, this value is currently always 2.
     */
    public void readTwoLine(final int numberColumns) {
        try {
	    assert numberColumns == 2;

	    schedule = Schedule.create(numberColumns, Schedule.Mode.UNIQUE);
	    int[] values = new int[numberColumns];
	    // The schedule always begins with the origin, an entry whose every column is 0 (values
	    // are zero-based), added before any file line is read.
	    for (int i = 0; i < values.length; i++) {
		values[i] = 0;
	    }
	    schedule.addEntry(values);
	    // Reopened so reading starts from the first line; the reader opened by the constructor is
	    // closed and replaced.
	    reader.close();
	    openFile();
	    // Each pass consumes numberColumns non-comment lines, one number per line.
	    while (reader.ready()) {
		values = new int[numberColumns];
		for (int i = 0; i < numberColumns; i++) {
		    // Values are already shifted by offset, so a file value equal to delayBaseIndex
		    // becomes 0; with base 1, lines "1" and "1" give {0, 0}, which is not added.
		    values[i] = getNextNumber();
		}
		// We do not save anything if the entry is all zeros; this
		// helps to deal well with vclist files in which all the
		// entries are zero except for the interesting values at
		// the end of the file.
		if (nonZero(values)) 
		    schedule.addEntry(values);
	    }
        } catch (Exception e) {
	    // Any read or parse failure is rethrown unchecked, carrying the file path.
	    throw new RuntimeException("Error reading " + input.getAbsolutePath(),e);
	} finally {
	    // Closed after a read and after a failure alike.
	    try {
		reader.close();
	    } catch (IOException e) {
		// nothing more to release
	    }
	}
    }
    private boolean nonZero(final int[] array) {
	for (int i = 0; i < array.length; i++)
	    if (array[i] != 0)
		return true;
	return false;
    }
    
    /** Working storage for the line parser. */
    private int[] workingStorage = new int[1];
    /** Gets the next flat file integer from the input stream. Only
     * returns the delay time in the first column.
     *
     * @return next number on this line of the vclist
     */
    private int getNextNumber() throws IOException {
	String line = readNonCommentLine(this.reader);
	// The end of the input reads as 0, so trailing comment or blank lines add no entry.
	if (line == null)
	    return 0;
	numberNonCommentLines++;
	int[] val = parseLine(line, workingStorage);
	// parseLine returns workingStorage only when the line has exactly one numeric field; without
	// assertions a longer line still yields its first field.
	assert val == workingStorage;
	return val[0];
    }
}
