/*
 * Maps each Bruker FT_mod processing value to a named mode and the analysis domain it belongs to.
 * NO, value "0", is the only time-domain mode; the other eight belong to the frequency domain.
 * getDefaultByDomain picks the mode the writer records: NO for time data, UnexpectedDataException
 * for frequency data, and IllegalArgumentException for any other domain, including null.
 */
package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.AnalysisDomain;
import edu.tellavik.connjur.fileconverter.UnexpectedDataException;

public enum FourierTransformMode {

    NO("0", AnalysisDomain.TIME),
    
    FSR("1", AnalysisDomain.FREQUENCY),
    FQR("2", AnalysisDomain.FREQUENCY),
    FSC("3", AnalysisDomain.FREQUENCY),
    FQC("4", AnalysisDomain.FREQUENCY),
    ISR("5", AnalysisDomain.FREQUENCY),
    IQR("6", AnalysisDomain.FREQUENCY),
    ISC("7", AnalysisDomain.FREQUENCY),
    IQC("8", AnalysisDomain.FREQUENCY);
    
    private final String paramValue;
    private final AnalysisDomain domain;
    
    public static final String PROC_KEY = "FT_mod";
    
    private FourierTransformMode(String paramValue, AnalysisDomain domain) {
        this.paramValue = paramValue;
        this.domain = domain;
    }
    
    public String getParamValue() {
        return this.paramValue;
    }
    
    public AnalysisDomain getDomain() {
        return this.domain;
    }
    
    public static FourierTransformMode getDefaultByDomain(AnalysisDomain domain) throws UnexpectedDataException {
        if (domain == AnalysisDomain.TIME) {
            return NO;
        } else if (domain == AnalysisDomain.FREQUENCY) {
            throw new UnexpectedDataException("Frequency domain data not currently supported for Bruker");
        }
        
        throw new IllegalArgumentException("Invalid value passed to BrukerFTMode.getDefaultByDomain");
    }
    
    /**
     * Scans the declared values for an exact string match. "3" gives FSC, while " 3" or null throw
     * UnexpectedDataException.
     */
    public static FourierTransformMode getByParamValue(String paramValue) throws UnexpectedDataException {
        for (FourierTransformMode mode: values()) {
            if (mode.getParamValue().equals(paramValue)) {
                return mode;
            }
        }
        throw new UnexpectedDataException("Invalid value passed to BrukerFTMode.getByEnum");
    }
}
