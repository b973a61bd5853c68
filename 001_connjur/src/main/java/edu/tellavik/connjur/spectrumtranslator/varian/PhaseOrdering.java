package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.spectrumtranslator.Ordering;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordering of an indirect dimension in a Varian fid file. The real and imaginary FIDs of complex
 * indirect dimensions are arrayed ("phase", "phase2", ...): the dimension with sequence 0 changes
 * its quadrature fastest, the one with sequence 1 next, and so on; all quadratures come before the
 * next increment of any indirect dimension. A real indirect dimension has no quadrature step.
 */
public class PhaseOrdering extends Ordering {

    private static final PhaseOrdering REAL_PHASE = new PhaseOrdering("REAL PHASE", -1);
    private static final List<PhaseOrdering> SEQUENCES = new ArrayList<PhaseOrdering>();

    /**
     * position among the quadrature steps, -1 for real
     */
    private final int sequence;

    private PhaseOrdering(String name, int sequence) {
        super(name);
        this.sequence = sequence;
    }

    /**
     * @param sequence position of the dimension among the quadrature steps, 0 fastest
     * @return ordering for a complex indirect dimension
     */
    public static synchronized PhaseOrdering getSequence(int sequence) {
        assert sequence >= 0;
        while (SEQUENCES.size() <= sequence) {
            int s = SEQUENCES.size();
            SEQUENCES.add(new PhaseOrdering("PHASE " + s, s));
        }
        return SEQUENCES.get(sequence);
    }

    /**
     * @return ordering for a real indirect dimension
     */
    public static PhaseOrdering getRealPhaseOrdering() {
        return REAL_PHASE;
    }

    /**
     * @return position among the quadrature steps, 0 fastest; -1 for a real dimension
     */
    public int sequence() {
        return sequence;
    }
}
