package edu.tellavik.connjur.spectrumtranslator.bruker;

/**
 * Values of the processing parameter PH_mod; the parameter value is the ordinal.
 */
public enum PhaseCorrectionMode {
	/**
	 * no phase correction
	 */
	NO,
	/**
	 * phase correction with PHC0 and PHC1
	 */
	PK,
	/**
	 * magnitude calculation
	 */
	MC,
	/**
	 * power spectrum
	 */
	PS
}
