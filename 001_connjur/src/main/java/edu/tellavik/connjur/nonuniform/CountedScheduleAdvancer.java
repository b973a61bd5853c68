/*
 * Walks a COUNTED schedule for a coordinate advance. For each averaged schedule entry it writes
 * the entry's delays into dimensions 1 and up of the coordinates. When setFidCount is set, it also
 * stamps the entry's count onto the matching Fid as its sample count. It then hands control to the
 * child advancer, which runs once per entry. advance consumes the delay iterator, so an instance
 * covers the schedule once, and clone starts a fresh iterator.
 */
package edu.tellavik.connjur.nonuniform;

import edu.tellavik.connjur.core.Fid;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CountedScheduleAdvancer extends ScheduleAdvancer {

	private final SwDataSet dataSet;
	private CoordinateAdvancer child;
	private final Schedule schedule;
	private Iterator <Schedule.DelaysAndCount> delayIterator;
	private final boolean setFidCount;
	
	private static Logger lg = Logger.getLogger(CountedScheduleAdvancer.class);

	
	public CountedScheduleAdvancer(SwDataSet dataSet, CoordinateAdvancer child, Schedule schedule, boolean setFidCount) {
		super(child);
		// Only COUNTED schedules are accepted; the other modes go to UncountedScheduleAdvancer.
		if (schedule.getMode() != Schedule.Mode.COUNTED) {
			throw new IllegalArgumentException (getClass().getName() + " must be used with schedule mode COUNTED");
		}
		this.dataSet = dataSet;
		this.child = child;
		this.schedule = schedule;
		this.setFidCount = setFidCount;
		delayIterator = schedule.getIndexes ().iterator();		
	}

	/**
	 * The total is schedule entries times the child's count, so 40 entries over a child advancing
	 * 512 values gives 20480.
	 */
	public int valuesAdvanced() {
		int us = schedule.getIndexes().size();
		int childCount = child.valuesAdvanced();
		return us * childCount;
	}

	public CountedScheduleAdvancer clone() throws CloneNotSupportedException {
		CountedScheduleAdvancer copy = (CountedScheduleAdvancer)super.clone();
		copy.child = child.clone();
		// super.clone copies field references, so the copy gets its own child and iterator and
		// does not share iteration state with the original.
		copy.delayIterator = schedule.getIndexes ().iterator();		
		return copy;
	}

	public void advance(CoordinatesUser user, DataSetCoordinates coords)
			throws IOException, UnexpectedDataException {
		int advanceCounter = 0;
		int maxDimIndex = coords.getNumberDimensions() - 1;
		// The last dimension's index must be zero on entry; this is checked only when assertions
		// are enabled.
		assert coords.get (maxDimIndex).index == 0;
		while (delayIterator.hasNext()) {
			final Schedule.DelaysAndCount dAndC = delayIterator.next();
			int [] delays = dAndC.getDelays();
			if (lg.isDebugEnabled()) {
				lg.debug("settting " + CodeUtil.prettyPrint (delays));
			} 
			for (int d=0; d<delays.length;++d) {
				// Delay d goes to dimension d+1, and dimension 0 is never written here.
				coords.get(d+1).index = delays[d];
			}
			if (setFidCount) {
				Fid fid = dataSet.getFid(coords);
				// The count comes from the schedule's last column; it is set before the child runs
				// at these coordinates.
				fid.setSampleCount (dAndC.getSampleCount());
			}
			child.advance(user, coords);
			++advanceCounter;
		}		
		// Every schedule entry must have produced exactly one child pass, so the pass count is
		// checked against the averaged fid-set total.
		if (advanceCounter != schedule.getAveragedNumberFidSets()) {
			throw new RuntimeException ("advance mismatch, counter" + advanceCounter + " not equal to fid sets "
			+ schedule.getAveragedNumberFidSets());
		}
	}

	public String toString() {
		return "UncountedGridAdvancer using schedule "   + schedule + " slower than " + CodeUtil.NEWLINE + child.toString();
	}

}
