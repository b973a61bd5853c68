package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

/**
 * The sign adjustment word of one dimension of the NMRPipe header (FDFnAQSIGN): 0 none, 1 sign
 * alternation of successive points, 2 sign alternation of successive complex pairs; 16 added
 * when the imaginaries are negated.
 */
public class QSign {

    private static final int ALT_SEQUENTIAL = 1;
    private static final int ALT_STATES = 2;
    private static final int NEGATE_IMAGINARIES = 16;

    private final boolean signAlternation;
    private final boolean negateImaginaries;

    /**
     * @param di dimension the word belongs to
     * @param value the header word
     */
    public QSign(DimInfo di, float value) {
        int v = (int) value;
        int alternation = v & ~NEGATE_IMAGINARIES;
        if (v != value || v < 0 || alternation > ALT_STATES) {
            throw new UnexpectedDataException("Found value " + value + " for nmrpipe sign adjustment of dimension "
                    + di.getDimension());
        }
        this.signAlternation = alternation != 0;
        this.negateImaginaries = (v & NEGATE_IMAGINARIES) != 0;
    }

    /**
     * @param di dimension to describe
     */
    public QSign(DimInfo di) {
        this.signAlternation = di.isSignAlternation();
        this.negateImaginaries = di.isNegateImaginaries();
    }

    /**
     * @param mode data mode of the dimension: complex data alternate the sign by complex pairs
     * @return the header word
     */
    public float getValue(ExperimentalCollectionMode mode) {
        int v = 0;
        if (signAlternation) {
            v = mode == ExperimentalCollectionMode.COMPLEX ? ALT_STATES : ALT_SEQUENTIAL;
        }
        if (negateImaginaries) {
            v += NEGATE_IMAGINARIES;
        }
        return v;
    }

    /**
     * Copy sign alternation and negation of imaginaries to a dimension.
     */
    public void setDimData(DimData dd) {
        dd.setSignAlternation(signAlternation);
        dd.setNegateImaginaries(negateImaginaries);
    }
}
