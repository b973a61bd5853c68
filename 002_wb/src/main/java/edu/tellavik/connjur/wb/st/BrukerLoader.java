/*
 * Reads a data set directory through BrukerDataSetReader in two steps. set reads only the metadata
 * when a directory is chosen, and load later reads the full data from the same stored file. Both
 * steps build a reader from the three settings and then call updateGroupDelay, which ties dRange's
 * upper bound to the dimension-0 size and, when automaticallyAdjust is on, copies the group delay
 * from the data's supplemental metadata. A group-delay error is held and thrown only after the try
 * block, so the catch does not wrap it.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.bruker.BrukerDataSetReader;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;
import edu.tellavik.connjur.wb.annotation.ConfigFloat;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;

import java.io.File;
import java.util.Map;

public class BrukerLoader extends DirectoryLoader {

	/** URL help suffix. */
	public static final String URL_HELP_SUFFIX = "st/BrukerLoader"; //$NON-NLS-1$

	private File file;
	/**
	 * Bounded below by 0 through dRange; overwritten from the data's metadata while
	 * automaticallyAdjust is on.
	 */
	@ConfigFloat(rangeMethod = @ConfigFloat.RangeMethod("delayRange"))
	private float groupDelay;

	/**
	 * @return delay min/max range.
	 */
	public MinMax<Float> delayRange() {
		return dRange;
	}

	/**
	 * Lower bound 0; the upper bound starts as null until updateGroupDelay sets it to the
	 * dimension-0 size.
	 */
	private MinMax<Float> dRange = new MinMax<>(0F, null);

	@ConfigBoolean
	private boolean circularShiftPoints;
	@ConfigBoolean
	private boolean automaticallyAdjust = true;

	@Override
	public boolean isToolInstalled() {
		return true;
	}

	/**
	 * @return human readable description of this actor.
	 */
	@Override
	public String getDescription() {
		return "Import Bruker file set";
	}

	@Override
	public CanProcess canProcess(ProcessingContext ctx) {
		return CanProcess.SUPPORTED;
	}

	/**
	 * A new reader on each call picks up the current settings, so set and load always read with
	 * the same options.
	 */
	private BrukerDataSetReader createReader() {
		BrukerDataSetReader bdsr = new BrukerDataSetReader();
		bdsr.setAutoShift(automaticallyAdjust);
		bdsr.setGroupDelayAdjust(groupDelay);
		bdsr.setDoCorrection(circularShiftPoints);
		return bdsr;
	}

	@Override
	public void load() {
		// Held outside the try so that, after assignment, it is thrown as is instead of being
		// rewrapped by the catch.
		RuntimeException groupDelayException = null;
		try {

			BrukerDataSetReader bdsr = createReader();
			bdsr.setDataSource(file);
			SwDataSet fcds = bdsr.read(null, getIgnoreExtraDataControl());
			SweepWidthDataElement swde = (SweepWidthDataElement) fcds;
			// A full read, so the element is flagged as holding data and not only metadata.
			swde.setMetaDataOnly(false);
			// Assigned before the group-delay check, so a missing delay still leaves the loaded
			// data in place.
			this.dataElement = swde;
			groupDelayException = updateGroupDelay(swde);
		} catch (Exception e) {
		    e.printStackTrace();
			throw new WorkflowBuilderProcessingException("Error loading Bruker data set " + file.getAbsolutePath(), e);
		}
		if (groupDelayException != null) {
			throw groupDelayException;
		}
	}

	@Override
	protected void set(File input) {
		RuntimeException groupDelayException = null;
		try {
			// Stored first, so load reads this directory even if the metadata read below fails.
			this.file = input;
			BrukerDataSetReader bdsr = createReader();
			bdsr.setDataSource(file);
			DataControl dc = getIgnoreExtraDataControl();
			// Unlike load(), this read asks for the metadata only and marks the result as uniform.
			dc.set(DataControl.ONLY_METADATA);
			SwDataSet fcds = bdsr.read(null, dc);
			SweepWidthDataElement swde = (SweepWidthDataElement) fcds;
			swde.setModeledAllUniform();
			this.dataElement = swde;
			groupDelayException = updateGroupDelay(swde);
			setProcessState(ProcessState.WAITING_START);
		} catch (Exception e) {
			// Unlike load, failures here are wrapped in a plain RuntimeException without a
			// message.
			throw new RuntimeException(e);
		}
		if (groupDelayException != null) {
			throw groupDelayException;
		}
		// Listeners hear of the new element only when no exception was thrown.
		super.notifyListeners(ActorEvent.Reason.DATA_ELEMENT_CREATED);
	}

	/**
	 * Returns the error instead of throwing it, so callers can raise it after their own catch;
	 * null means success.
	 */
	private RuntimeException updateGroupDelay(SweepWidthDataElement swde) {
		boolean notify = false;
		int dimSize = swde.getDataByDim(0).getSize();
		// Keeps dRange.max equal to the dimension-0 size; for example, 2048 points gives a max of
		// 2048.0 and marks a notification.
		if (dRange.max == null || dRange.max.floatValue() != dimSize) {
			dRange.max = new Float(dimSize);
			notify = true;
		}
		if (automaticallyAdjust) {
			Map<String, String> supp = swde.supplementalMetadata();
			if (supp.containsKey(BrukerDataSetReader.GROUP_DELAY_KEY)) {
				// A malformed value throws NumberFormatException, which the catch blocks in set
				// and load wrap.
				float readDelay = Float.parseFloat(supp
						.get(BrukerDataSetReader.GROUP_DELAY_KEY));
				// Negative values are clamped to dRange's lower bound; for example, -3.2 becomes
				// 0.
				if (readDelay < 0) {
					readDelay = 0;
				}
				// A delay equal to the current one needs no update; a range change still notifies.
				if (readDelay != groupDelay) {
					groupDelay = readDelay;
					notify = true;
				}
			} else {
				// Returning here skips the notification below, so a range change made above is not
				// announced.
				return new WorkflowBuilderProcessingException(
						"Unable to read group delay from Bruker Data set");
			}
		}
		if (notify) {
			// One CONFIG_CHANGE event covers both a new range and a new delay.
			notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
		}
		return null;
	}

	public float getGroupDelay() {
		return this.groupDelay;
	}

	public void setGroupDelay(float groupDelay) {
		this.groupDelay = groupDelay;
	}

	public boolean isCircularShiftPoints() {
		return circularShiftPoints;
	}

	public void setCircularShiftPoints(boolean circularShiftPoints) {
		this.circularShiftPoints = circularShiftPoints;
	}

	public boolean isAutomaticallyAdjust() {
		return automaticallyAdjust;
	}

	public void setAutomaticallyAdjust(boolean automaticallyAdjust) {
		this.automaticallyAdjust = automaticallyAdjust;
	}

	@Override
	public String helpUrlSuffix() {
		return URL_HELP_SUFFIX;
	}
}
