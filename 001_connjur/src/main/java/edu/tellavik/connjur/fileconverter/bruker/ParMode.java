/*
 * Converts between a dimension count and the PARMODE/PPARMOD value, which is the count minus one.
 * A 3D data set is written as "2", and reading "2" gives 3.
 */
package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.UnexpectedDataException;

public class ParMode {
    
    public static final String ACQU_KEY = "PARMODE";
    public static final String PROC_KEY = "PPARMOD";
    
    
    public static int dimensionsFromParamValue(String paramValue) 
        throws UnexpectedDataException {
            try {
                // Text that is not a plain integer, such as "2.0", becomes
                // UnexpectedDataException.
                return Integer.parseInt(paramValue) + 1;
            } catch (NumberFormatException e) {
                throw new UnexpectedDataException("Invalid value " + paramValue 
                    + " for parameter " + ACQU_KEY);
            }
    }

    public static String paramValueFromDimensions(int dim) {
        // lowest value returned PARMODE/PPARMOD is 0
        // for 1 dimension
        return Integer.toString(dim - 1);
    }

}
