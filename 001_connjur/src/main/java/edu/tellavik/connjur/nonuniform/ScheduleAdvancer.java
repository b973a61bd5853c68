/*
 * Base for advancers that step the indirect dimensions through a Schedule. Its factories pick the
 * concrete advancer by mode: UNIQUE and UNCOUNTED use UncountedScheduleAdvancer, and COUNTED uses
 * CountedScheduleAdvancer. The read and write factories differ only in that reading stamps each
 * Fid's sample count from the schedule count and writing does not.
 */
package edu.tellavik.connjur.nonuniform;

import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;

public abstract class ScheduleAdvancer implements CoordinateAdvancer {

	protected ScheduleAdvancer(CoordinateAdvancer child) {
		// child is only checked here, by an assertion that forbids nesting one schedule advancer
		// inside another; subclasses keep their own reference.
		assert (!(child instanceof ScheduleAdvancer)) : "only one schedule advancer sensible in stack";
	}

	/**
	 * Narrows the return type so subclass clone overrides can cast from it.
	 */
	public ScheduleAdvancer clone() throws CloneNotSupportedException {
		return (ScheduleAdvancer)super.clone();
	}

	static public CoordinateAdvancer readAdvancer (CoordinateAdvancer child, SwDataSet dataSet, Schedule schedule) {
		final Schedule.Mode mode = schedule.getMode();
		switch (mode) {
		case UNCOUNTED:
		case UNIQUE:
			return new UncountedScheduleAdvancer (child, schedule);
		case COUNTED:
			return new CountedScheduleAdvancer(dataSet, child, schedule, true);
		}
		throw new IllegalStateException ("unknown mode " + mode);
	}

	static public CoordinateAdvancer writeAdvancer (CoordinateAdvancer child, final Schedule schedule, final SwDataSet dataSet) {
		final Schedule.Mode mode = schedule.getMode();
		switch (mode) {
		case UNCOUNTED:
		case UNIQUE:
			return new UncountedScheduleAdvancer (child, schedule);
		case COUNTED:
			return new CountedScheduleAdvancer(dataSet, child, schedule, false);
		}
		throw new IllegalStateException ("unknown mode " + mode);
	}
}
