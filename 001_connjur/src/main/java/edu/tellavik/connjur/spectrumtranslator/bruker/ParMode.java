/*
 * Converts between an axis count and the PARMODE/PPARMOD value, which is the count minus one: 3
 * axes give "2", and "2" parses back to 3. Non-numeric input becomes UnexpectedDataException.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

public class ParMode {
	public static final String ACQU_KEY = "PARMODE";
	public static final String PROC_KEY = "PPARMOD";
	
	public static int dimensionsFromParamValue(String paramValue)
		throws UnexpectedDataException {
		try {
			return Integer.parseInt(paramValue) + 1;
		} catch (NumberFormatException e) {
			throw new UnexpectedDataException("Invalid value "+paramValue+" for parameter "+ACQU_KEY);
		}
	}
	
	public static String paramValueFromDimensions(int dim) {
		return Integer.toString(dim-1);
	}
	
}
