/*
 * Holds the values of one dimension in protected fields, read through DimInfo and changed through
 * one setter per field. There are two ways to fill it from another DimInfo: copy assigns the
 * fields directly, while setFrom calls the setters so that a subclass overriding a setter sees
 * each value. The total number of points and the sweep width in ppm are not stored but computed on
 * each call, so they follow later changes to size, mode, sweep width or spectral frequency.
 */
package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;

/**
 * Modifiable description of one dimension of a data set.
 */
public class DimData implements DimInfo, Cloneable {

	/** makes dimension data of a subclass */
	public interface Creator {
		DimData create();
	}

	/** creator registered by a subclass */
	protected static Creator creator;

	protected int size;
	/**
	 * Until a setter or copy changes them, a new instance is a real time-domain dimension with
	 * zero sizes, phases and frequencies, a null name and both flags false.
	 */
	protected ExperimentalCollectionMode mode = ExperimentalCollectionMode.REAL;
	protected AnalysisDomain domain = AnalysisDomain.TIME;
	protected int dimension;
	protected float carrierPPM;
	protected float firstOrderPhase;
	protected float firstScalePoint;
	protected String name;
	protected boolean negateImaginaries;
	protected boolean signAlternation;
	protected float spectralFrequency;
	protected float sweepWidth;
	protected float zeroOrderPhase;

	public DimData() {
	}

	/**
	 * Copy all values of another dimension into the fields of this one (no setter is called).
	 */
	public void copy(DimInfo other) {
		size = other.getSize();
		mode = other.getDataMode();
		domain = other.getAnalysisDomain();
		dimension = other.getDimension();
		carrierPPM = other.getCarrierPPM();
		firstOrderPhase = other.getFirstOrderPhase();
		firstScalePoint = other.getFirstScalePoint();
		name = other.getName();
		negateImaginaries = other.isNegateImaginaries();
		signAlternation = other.isSignAlternation();
		spectralFrequency = other.getSpectralFrequency();
		sweepWidth = other.getSweepWidth();
		zeroOrderPhase = other.getZeroOrderPhase();
	}

	/**
	 * Set all values of this dimension from another one through the setters, so that a subclass
	 * sees each change.
	 */
	public void setFrom(DimInfo other) {
		// The setters run in this order, so an overriding setter that reads other fields sees the
		// new values of the fields set before it and the old values of those set after it; for
		// example, setSize sees the previous data mode.
		setSize(other.getSize());
		setDataMode(other.getDataMode());
		setDomain(other.getAnalysisDomain());
		setDimension(other.getDimension());
		setCarrierPPM(other.getCarrierPPM());
		setFirstOrderPhase(other.getFirstOrderPhase());
		setFirstScalePoint(other.getFirstScalePoint());
		setName(other.getName());
		setNegateImaginaries(other.isNegateImaginaries());
		setSignAlternation(other.isSignAlternation());
		setSpectralFrequency(other.getSpectralFrequency());
		setSweepWidth(other.getSweepWidth());
		setZeroOrderPhase(other.getZeroOrderPhase());
	}

	@Override
	public DimData clone() throws CloneNotSupportedException {
		// Object.clone makes a field-by-field copy, so the clone shares the name string and the
		// mode and domain objects with this one. Because the class implements Cloneable, this call
		// does not throw CloneNotSupportedException here.
		return (DimData) super.clone();
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getTotalPoints() {
		// Computed in int arithmetic from the current size and mode; for example, size 512 with a
		// mode holding 2 numbers per point gives 1024.
		return size * mode.NUMBERS_PER_DATA_POINT;
	}

	public ExperimentalCollectionMode getDataMode() {
		return mode;
	}

	public void setDataMode(ExperimentalCollectionMode mode) {
		this.mode = mode;
	}

	public AnalysisDomain getAnalysisDomain() {
		return domain;
	}

	public void setDomain(AnalysisDomain domain) {
		this.domain = domain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getSweepWidth() {
		return sweepWidth;
	}

	public void setSweepWidth(float sweepWidth) {
		this.sweepWidth = sweepWidth;
	}

	public float getSweepWidthPPM() {
		// Float division, computed on each call: 8000 Hz over 800 MHz gives 10 ppm. With the
		// default spectral frequency of 0 the result is infinity, or NaN if the sweep width is
		// also 0, and no exception is thrown.
		return sweepWidth / spectralFrequency;
	}

	public float getSpectralFrequency() {
		return spectralFrequency;
	}

	public void setSpectralFrequency(float spectralFrequency) {
		this.spectralFrequency = spectralFrequency;
	}

	public float getCarrierPPM() {
		return carrierPPM;
	}

	public void setCarrierPPM(float carrierPPM) {
		this.carrierPPM = carrierPPM;
	}

	public float getZeroOrderPhase() {
		return zeroOrderPhase;
	}

	public void setZeroOrderPhase(float zeroOrderPhase) {
		this.zeroOrderPhase = zeroOrderPhase;
	}

	public float getFirstOrderPhase() {
		return firstOrderPhase;
	}

	public void setFirstOrderPhase(float firstOrderPhase) {
		this.firstOrderPhase = firstOrderPhase;
	}

	public float getFirstScalePoint() {
		return firstScalePoint;
	}

	public void setFirstScalePoint(float firstScalePoint) {
		this.firstScalePoint = firstScalePoint;
	}

	public boolean isNegateImaginaries() {
		return negateImaginaries;
	}

	public void setNegateImaginaries(boolean negateImaginaries) {
		this.negateImaginaries = negateImaginaries;
	}

	public boolean isSignAlternation() {
		return signAlternation;
	}

	public void setSignAlternation(boolean signAlternation) {
		this.signAlternation = signAlternation;
	}
}
