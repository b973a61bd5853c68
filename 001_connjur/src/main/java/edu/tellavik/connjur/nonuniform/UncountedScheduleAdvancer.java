package edu.tellavik.connjur.nonuniform;

import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * General schedule implementation for non-COUNTED schedules. These
 * schedules may have more than 2 dimensional values.
 * <p>
 * There is no fid-set complexity.
 * <p>
 * Wish: Clean up interface to child, to clarify that we want everything up 
 * to but not including fid dimension.
 */
public class UncountedScheduleAdvancer extends ScheduleAdvancer {
	private CoordinateAdvancer child;
	private final Schedule schedule;
	private static Logger lg = Logger.getLogger(UncountedScheduleAdvancer.class);

	public UncountedScheduleAdvancer(final CoordinateAdvancer child, final Schedule schedule) {
		super(child);
		// Only non-COUNTED schedules are accepted, because every column of each raw entry is
		// written as a delay coordinate.
		if (schedule.getMode() == Schedule.Mode.COUNTED)
			throw new IllegalArgumentException(getClass().getName() + " may not be used with schedule mode COUNTED");

		this.child = child;
		this.schedule = schedule;
	}

	/** Get schedule iterator. */
	private Iterator<int[]> getIterator() {
		return schedule.getRawIndexes().iterator();
	}
	
	@Override
	public int valuesAdvanced() {
		// One child pass per schedule entry, for example 64 entries times 512 child values gives
		// 32768.
		int us = schedule.getRawIndexes().size();
		int childCount = child.valuesAdvanced();
		return us * childCount;
	}

	@Override
	public UncountedScheduleAdvancer clone() throws CloneNotSupportedException {
		UncountedScheduleAdvancer copy = (UncountedScheduleAdvancer) super.clone();
		// The child is cloned so the copy advances independently; the schedule is shared, not
		// copied.
		copy.child = child.clone();
		return copy;
	}

	@Override
	public void advance(final CoordinatesUser u, final DataSetCoordinates coords) 
			throws IOException,
							 UnexpectedDataException {
		int advanceCounter = 0;
		// each schedule entry sets the delay coordinates (dimensions 1..n),
		// then the child advances through the remaining dimensions
		Iterator<int[]> delayIterator = getIterator();
		while (delayIterator.hasNext()) {
			int[] delays = delayIterator.next();
			if (lg.isDebugEnabled()) {
				lg.debug("settting " + CodeUtil.prettyPrint(delays));
			}
			for (int d = 0; d < delays.length; d++) {
				// Delay d goes to dimension d + 1, leaving dimension 0 to the child; entry {3, 7}
				// sets dimensions 1 and 2 to 3 and 7.
				coords.get(d + 1).index = delays[d];
			}
			child.advance(u, coords);
			advanceCounter++;
		}
		// This check runs only after every entry has already been advanced through the child.
		if (advanceCounter != schedule.getRawNumberFidSets())
			throw new RuntimeException("advance mismatch, counter" + advanceCounter + " not equal to fid sets "
					+ schedule.getRawNumberFidSets());
	}

	@Override
	public String toString() {
		return "UncountedScheduleAdvancer using schedule " + schedule + " slower than " + CodeUtil.NEWLINE + child.toString();
	}
}
