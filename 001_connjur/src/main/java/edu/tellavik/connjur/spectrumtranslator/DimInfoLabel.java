package edu.tellavik.connjur.spectrumtranslator;

/**
 * Labels a file format gives the values of a dimension (see {@link edu.tellavik.connjur.core.DimInfo}).
 * Each method takes the zero-based dimension index.
 */
public interface DimInfoLabel {

	/** @return name of the format */
	String getDisplayName();

	String getName(int index);

	String getAnalysisDomain(int index);

	String getAxisLabel(int index);

	String getCarrierPPM(int index);

	String getDataMode(int index);

	String getFirstOrderPhase(int index);

	String getNegateImaginaries(int index);

	String getSignAlternation(int index);

	String getSpectralFrequency(int index);

	String getSweepWidth(int index);

	String getZeroOrderPhase(int index);

	String getFirstScalePoint(int index);
}
