package edu.tellavik.connjur.nonuniform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * General class for logic parsing schedules from flat files.  The
 * primary thing a user will be concerned with in this classes is the
 * public interface {@link ScheduleReaderBase#getSchedule()}.  This
 * class and its inheriting classes reflect a policy decision to
 * convert the indices used in the input files, which start at a
 * configurable base index, to the zero-based indices used in the
 * program. This doesn't affect the user who just uses the public
 * interface.
 */
public abstract class ScheduleReaderBase {
    /** Signals bad contents of an input line.
     */
    public static class BadLineException extends RuntimeException {
        /** Creates a new exception with an explanation.
         */
        protected BadLineException(final String msg) {
	    super(msg);
        }
    }
    /** The file this reader reads. */
    final File input;
    /** The base index for the delays; differs between vclist and vdlist.
     */
    protected final int offset;
    /** Deliminates quoted entries in schedule lines. */
    protected final String QUOTE = "\"";
    /** Reader for the schedule file. */
    protected BufferedReader reader;
    /** Schedule parsed from the file, or <b>null</b> if unparsed. */
    protected Schedule schedule = null;
    /** Number of columns devoted to the counter instead of the
     * delays. This depends on the mode of the Schedule.
     */
    final protected int numberOfCountColumns;
    /** Creates a reader for the indicated input file, with the
     * indicated delay base index and the expected mode.
     * 
     * @param input file to be read
     * @param delayBaseIndex offset for interpreting delay indices;
     * differs between vclists and vdlists
     * @param mode operation of this schedule; if it is counted, then
     * a column has to be read off for the counter
     */
    public ScheduleReaderBase(final File input,
			      final int delayBaseIndex,
			      final Schedule.Mode mode) {
        this.input = input;
        offset = delayBaseIndex;
        // Fixed at 100 slots, so parseLine handles at most 100 numeric fields per line; more throw
        // ArrayIndexOutOfBoundsException.
        scratchArray = new int[100];
        // COUNTED mode reserves one trailing column for the counter, which parseLine leaves
        // unshifted by offset.
        if (mode != Schedule.Mode.COUNTED)
	    numberOfCountColumns = 0;
        else
	    numberOfCountColumns = 1;
    }

    /** Opens the specified file. */
    protected void openFile() {
        try {
	    reader = new BufferedReader(new FileReader(input));
        } catch (FileNotFoundException fnfe) {
	    // Rethrown unchecked so that constructors calling this need not declare the checked
	    // exception.
	    throw new RuntimeException("File " + input.getAbsolutePath() + " not found",fnfe);
	}
    }
    /** Reads the next line that is neither a comment nor blank.
     *
     * @param reader source of schedule lines
     * @return next non-comment line from the reader, or <b>null</b> at
     * the end of the input
     */
    protected static String readNonCommentLine(final BufferedReader reader) throws IOException {
        String rval = reader.readLine();
        // Leading whitespace is trimmed before the test, so a line like "   # note" is also
        // skipped.
        while (rval != null && (rval.trim().isEmpty() || rval.trim().charAt(0) == '#'))
	    rval = reader.readLine();
        return rval;
    }
    /** Gets the parsed Schedule from this file.
     *
     * @return schedule for the input file; this value may be
     * <b>null</b>
     */
    public Schedule getSchedule() {
        return schedule;
    }

    /** Temporary area for extracting numbers from an input line.
     */
    protected int[] scratchArray;
    /** Reads integers from a line, which may not have a leading hash
     * for a comment. The numbers are separated by whitespace; non-digit
     * characters inside a field are ignored.
     *
     * @param line the line as read from the source
     * @param result array to reuse if it has the right length
     *
     * @return the value fields from this line
     */
    protected int[] parseLine(final String line, int result[]) {
        final char[] letters = line.toCharArray();
        int valueCount = 0;
        // Each pass consumes one whitespace-separated field; the loop's own i++ steps past the
        // whitespace character that ended it.
        for (int i = 0; i < letters.length; i++) {
	    boolean foundDigits = false;
	    int value = 0;
	    while (i < letters.length && Character.isWhitespace(letters[i]))
		i++;
	    while (i < letters.length && ! Character.isWhitespace(letters[i])) {
		// Non-digit characters are dropped rather than rejected, so "-3" reads as 3 and "1.5" as
		// 15; a field with no digits adds nothing.
		if (Character.isDigit(letters[i])) {
		    foundDigits = true;
		    int digit = letters[i] - '0';
		    value = value * 10 + digit;
		}
		i++;
	    }
	    if (foundDigits)
		scratchArray[valueCount++] = value;
	    // done with this number
        }
        // The caller's array is reused only when its length equals the field count; callers must
        // use the returned array.
        if (result == null || result.length != valueCount) {
	    result = new int[valueCount];
        }
        System.arraycopy(scratchArray, 0, result, 0, valueCount);
        // now adjust the result values; we subtract offset, our base
        // index; we also skip the final column if it pertains to a
        // counted schedule
        for (int i = 0; i < result.length - numberOfCountColumns; i++)
	    result[i] -= offset; // for our purposes, delays are zero-based
        return result;
    }
}
