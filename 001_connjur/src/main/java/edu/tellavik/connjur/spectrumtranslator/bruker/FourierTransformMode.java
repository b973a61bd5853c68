package edu.tellavik.connjur.spectrumtranslator.bruker;

import static edu.tellavik.connjur.core.AnalysisDomain.FREQUENCY;
import static edu.tellavik.connjur.core.AnalysisDomain.TIME;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

/**
 * Values of the processing parameter FT_mod, each tied to the domain it applies to. The parameter
 * values "0" to "8" are all distinct.
 */
public enum FourierTransformMode {
	/**
	 * real spectrum
	 */
	NO       ("0", TIME),
	/**
	 * sine bell real spectrum
	 */
	ISR      ("5", TIME),
	/**
	 * quadrature complex spectrum
	 */
	IQC      ("8", TIME),
	/**
	 *  sine bell quadrature complex spectrum
	 */
	IQR      ("6", TIME),
	/**
	 * 	real spectrum after complex data processing
	 */
	FSC      ("3", FREQUENCY),
	/**
	 * sine bell real spectrum after complex data processing
	 */
	FSR      ("1", FREQUENCY),
	/**
	 * quadrature complex spectrum after complex data processing
	 */
	FQC      ("4", FREQUENCY),
	/**
	 * sine bell quadrature complex spectrum after complex data processing
	 */
	FQR      ("2", FREQUENCY),
	/**
	 * quadrature complex spectrum with imaginary part set to zero
	 */
	ISC      ("7", TIME);

	private final String paramValue;
	private final AnalysisDomain domain;

	public static final String PROC_KEY = "FT_mod";

	private FourierTransformMode(String paramValue, AnalysisDomain domain) {
		this.paramValue = paramValue;
		this.domain = domain;
	}

	public String getParamValue() {
		return paramValue;
	}

	public AnalysisDomain getDomain() {
		return domain;
	}

	/**
	 * Only TIME and FREQUENCY have defaults. Null or any other domain throws
	 * IllegalArgumentException, not the declared checked exception.
	 */
	public static FourierTransformMode getDefaultByDomain(AnalysisDomain domain)
		throws UnexpectedDataException
	{
		if (domain == TIME) {
			return NO;
		} else if (domain == FREQUENCY) {
			return FQR;
		} else {
			throw new IllegalArgumentException("Invalid value passed to BrukerFTMode.getDefaultByDomain");
		}
	}

	public static FourierTransformMode getByParamValue(String paramValue)
		throws UnexpectedDataException
	{
		// Null or an unmatched string falls through to UnexpectedDataException.
		for (FourierTransformMode mode : values()) {
			if (mode.getParamValue().equals(paramValue))
				return mode;
		}
		throw new UnexpectedDataException("Invalid value passed to BrukerFTMode.getByEnum");
	}
}
