/*
 * Builds a Schedule from a text schedule file, all within the constructor. The first line returned
 * by readNonCommentLine fixes the column count, and with the mode it fixes the Schedule's shape.
 * Every later line must parse to the same number of values before it is added. Column-count
 * mismatches and duplicate entries are rethrown with the file's absolute path in the message, and
 * any other failure is wrapped in a RuntimeException.
 */
package edu.tellavik.connjur.nonuniform;

import java.io.File;

public class AsciiScheduleReader extends ScheduleReaderBase {

	public AsciiScheduleReader(File input, int delayBaseIndex, Schedule.Mode mode) {
		super(input, delayBaseIndex, mode);
		openFile();
		try {
			String firstLine = readNonCommentLine (reader);
			int [] values = parseLine (firstLine, null);

			int firstLineNumberValues = values.length;
			// Two columns give 2 indirect dimensions in UNIQUE or UNCOUNTED mode, but 1 delay plus
			// a count in COUNTED mode, because Schedule.create treats the last column of a COUNTED
			// file as a count.
			schedule = Schedule.create(firstLineNumberValues, mode);
			schedule.addEntry (values);

			String line = readNonCommentLine(reader);
			// Starts at 2 because the first line was consumed above.
			int lineNumber = 2;
			while (line != null) {
				values = parseLine (line, null);
				if (values.length != firstLineNumberValues) {
					throw new ScheduleReaderBase.BadLineException ("In schedule file " + input.getAbsolutePath() + ", line number " + lineNumber + "\"" + line + "\"" + " with " + values.length + " values inconsistent with first line "  + "\"" + firstLine + "\"" + " with " + schedule.getNumberIndirect() + " values");
				}
				schedule.addEntry (values);
				line = readNonCommentLine (reader);
				++lineNumber;
			}
		} catch (ScheduleReaderBase.BadLineException ble) {
			// Rethrown as is so the generic catch below does not wrap it in a RuntimeException.
			throw ble;
		} catch (Schedule.DuplicateLineException dle) {
			String msg = "In schedule file " + input.getAbsolutePath() + " " + dle.getMessage();
			throw new Schedule.DuplicateLineException(msg, dle);		
		} catch (Exception e) {
			throw new RuntimeException ("Error reading schedule file " + input.getAbsolutePath() , e);
		} finally {
			scratchArray = null;
		}
	}
}
