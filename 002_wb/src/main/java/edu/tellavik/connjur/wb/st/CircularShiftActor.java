/*
 * Rotates the points of the active dimension left or right by numberPoints using LeftCircularShift
 * or RightCircularShift. The allowed shift range runs from 1 to the active dimension's size minus
 * one. acceptInput and dimensionChanged refresh that bound, but only dimensionChanged clamps
 * numberPoints and notifies listeners. subExecute builds the shifted element, copies legacies,
 * uniformity and state from the input onto it, then annotates its active legacy.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.spectrumtranslator.semantic.CircularShift;
import edu.tellavik.connjur.spectrumtranslator.semantic.LeftCircularShift;
import edu.tellavik.connjur.spectrumtranslator.semantic.RightCircularShift;
import edu.tellavik.connjur.wb.DataDimension;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.Legacy;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.actor.ActiveDimensionActor;
import edu.tellavik.connjur.wb.actor.Bypassable;
import edu.tellavik.connjur.wb.actor.SpectralFunction;
import edu.tellavik.connjur.wb.annotation.ConfigEnum;
import edu.tellavik.connjur.wb.annotation.ConfigInteger;
import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

import org.apache.commons.lang3.StringUtils;

@FunctionGroup({FunctionalClassification.MATH_OPERATION})
public class CircularShiftActor extends ActiveDimensionActor implements
		Bypassable, SpectralFunction {

	public static final String URL_HELP_SUFFIX = "st/CircularShift";

	// toString lowercases the constant name and capitalizes the first letter, so LEFT shows as
	// "Left" and RIGHT as "Right".
	public enum Direction {
		LEFT, RIGHT;

		@Override
		public String toString() {
			return StringUtils.capitalize(name().toLowerCase());
		}
	}

	@ConfigEnum
	private Direction dir = Direction.LEFT;

	@ConfigInteger(rangeMethod = @ConfigInteger.RangeMethod("pointsRange"))
	private int numberPoints = 1;

	// Starts with a max of 0, below the min of 1, until an input sets the real bound.
	private MinMax<Integer> range = new MinMax<>(1, 0);

	public CircularShiftActor() {
		super(null);
		setProcessState(ProcessState.WAITING_START);
	}

	@Override
	public String helpUrlSuffix() {
		return URL_HELP_SUFFIX;
	}

	@Override
	public void acceptInput(DataElement dataElement) {
		super.acceptInput(dataElement);
		// A shift by the full size would return the data unchanged, so the bound stops at size
		// minus one; for example, 512 points allows 1 to 511.
		int sizeMinusOne = getActiveDimensionSize() - 1;
		// Unlike dimensionChanged, this leaves numberPoints unclamped and notifies no listeners.
		range.max = sizeMinusOne;
	}

	/**
	 * @return range of points to shift
	 */
	public MinMax<Integer> pointsRange() {
		return range;
	}

	@Override
	public boolean isSupported(Legacy legacy, DataDimension dd) {
		// Every legacy and dimension is accepted.
		return true;
	}

	@Override
	public void annotate(Legacy activeDimensionLegacy) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * edu.tellavik.connjur.wb.actor.ActiveDimensionActor#dimensionChanged(int)
	 */
	@Override
	protected void dimensionChanged(int oldDimension) {
		// Example: moving from a 1024-point to a 256-point dimension with numberPoints 600 sets
		// max to 255 and clamps numberPoints to 255.
		int sizeMinusOne = getActiveDimensionSize() - 1;
		range.max = sizeMinusOne;
		// Clamps only downward; a value below 1 is left as it is.
		if (numberPoints > range.max.intValue()) {
			numberPoints = range.max.intValue();
		}
		// Fires even when numberPoints did not change, so listeners see the new range.
		notifyListeners(ActorEvent.Reason.CONFIG_CHANGE);
	}

	/**
	 * @return shift direction
	 */
	public Direction getDir() {
		return dir;
	}

	/**
	 * @param dir
	 */
	public void setDir(Direction dir) {
		this.dir = dir;
	}

	/**
	 * @return number points to shift.
	 */
	public int getNumberPoints() {
		return numberPoints;
	}

	/**
	 * @param numberPoints
	 */
	public void setNumberPoints(int numberPoints) {
		this.numberPoints = numberPoints;
	}

	@Override
	public boolean isToolInstalled() {
		return true;
	}

	@Override
	public void subExecute(ExecutionContext context) throws Exception {

		CircularShift circularShiftClass;
		// Any value other than LEFT takes the RIGHT branch; the assert checks this only when
		// assertions are enabled.
		if (dir == Direction.LEFT) {
			circularShiftClass = new LeftCircularShift();
		} else {
			assert dir == Direction.RIGHT;
			circularShiftClass = new RightCircularShift();
		}
		// getActiveZeroIndexed tells the shift which dimension to rotate, and the result is cast
		// to SweepWidthDataElement.
		outputDataElement = (SweepWidthDataElement) circularShiftClass.apply(
				inputDataElement, getActiveZeroIndexed(), numberPoints);
		// Must run before annotate, which reads the legacy of the output's active dimension.
		outputDataElement.copyLegaciesUniformityAndState(inputDataElement);
		annotate(outputDataElement.getLegacy(outputDataElement
				.getActiveDimension()));
		// Records a command string that names the active dimension.
		setLastRunCommand("Spectrum Translator executing on " + getDimension());
	}

	@Override
	public String getDescription() {
		return "Circular Shift (ST)";
	}

	@Override
	public String getCurrentDescription() {
		return "Circular Shift " + getDimension();
	}
}
