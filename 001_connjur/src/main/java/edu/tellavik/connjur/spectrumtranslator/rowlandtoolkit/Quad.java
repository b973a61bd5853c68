package edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

/**
 * Quadrature detection of one dimension as the Rowland toolkit PAR file names it in its
 * <code>quad</code> line.
 */
public enum Quad {
    REAL("real", ExperimentalCollectionMode.REAL, false),
    TPPI("tppi", ExperimentalCollectionMode.REAL, true),
    STATES("states", ExperimentalCollectionMode.COMPLEX, false),
    STATES_TPPI("states-tppi", ExperimentalCollectionMode.COMPLEX, true);

    private final String parName;
    private final ExperimentalCollectionMode mode;
    private final boolean signAlternation;

    private Quad(String parName, ExperimentalCollectionMode mode, boolean signAlternation) {
        this.parName = parName;
        this.mode = mode;
        this.signAlternation = signAlternation;
    }

    /**
     * @return data mode this detection gives
     */
    public ExperimentalCollectionMode getMode() {
        return mode;
    }

    /**
     * @return name in the PAR file
     */
    public String getParName() {
        return parName;
    }

    /**
     * @param di a dimension
     * @param mode its data mode
     * @return the detection matching the mode and the sign alternation of the dimension
     */
    public static Quad construct(DimInfo di, ExperimentalCollectionMode mode) {
        for (Quad q : values()) {
            if (q.mode == mode && q.signAlternation == di.isSignAlternation()) {
                return q;
            }
        }
        throw new IllegalArgumentException("No quadrature for data mode " + mode);
    }

    /**
     * @param parName name in the PAR file, any case
     * @return the detection of that name
     */
    public static Quad findQuad(String parName) {
        for (Quad q : values()) {
            if (q.parName.equalsIgnoreCase(parName)) {
                return q;
            }
        }
        throw new UnexpectedDataException("unknown quad " + parName);
    }

    /**
     * Set the sign alternation of a dimension to this detection's.
     */
    public void setDimData(DimData dd) {
        dd.setSignAlternation(signAlternation);
    }
}
