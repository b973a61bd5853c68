package edu.tellavik.connjur.core;

/**
 * Read-only description of one dimension (axis) of a data set.
 */
public interface DimInfo {

	/** @return zero-based number of this dimension in its data set */
	int getDimension();

	/** @return number of data points; a complex point counts once */
	int getSize();

	/** @return number of stored numbers: size times the numbers per data point of the mode */
	int getTotalPoints();

	/** @return whether the data were collected real or complex */
	ExperimentalCollectionMode getDataMode();

	/** @return time or frequency domain */
	AnalysisDomain getAnalysisDomain();

	/** @return nucleus or label of the dimension */
	String getName();

	/** @return sweep width in Hz */
	float getSweepWidth();

	/** @return sweep width in ppm (sweep width divided by spectral frequency) */
	float getSweepWidthPPM();

	/** @return spectral frequency in MHz */
	float getSpectralFrequency();

	/** @return carrier position in ppm */
	float getCarrierPPM();

	/** @return zero order phase in degrees */
	float getZeroOrderPhase();

	/** @return first order phase in degrees */
	float getFirstOrderPhase();

	/** @return value of the first point of the scale */
	float getFirstScalePoint();

	/** @return true if the imaginary values are to be negated */
	boolean isNegateImaginaries();

	/** @return true if the sign of alternate points is to be changed */
	boolean isSignAlternation();
}
