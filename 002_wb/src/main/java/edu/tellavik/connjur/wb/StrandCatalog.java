/*
 * Keeps one catalog of predefined strands keyed by name and fills it when the class loads. The
 * static initializer builds Basic, then builds longer strands by putting extra steps in front of
 * copies of earlier ones, ending with Complete. Adding a strand under a name already present
 * replaces the earlier entry.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.nmrpipe.ApodSineSP;
import edu.tellavik.connjur.wb.nmrpipe.ConstantBaselineCorrection;
import edu.tellavik.connjur.wb.nmrpipe.DeleteImaginariesPipe;
import edu.tellavik.connjur.wb.nmrpipe.ExponentialMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.ExtractPipe;
import edu.tellavik.connjur.wb.nmrpipe.FourierTransformPipe;
import edu.tellavik.connjur.wb.nmrpipe.GaussianMultiplyPipe;
import edu.tellavik.connjur.wb.nmrpipe.LinearPredictAfterPipe;
import edu.tellavik.connjur.wb.nmrpipe.PhaseCorrectionPipe;
import edu.tellavik.connjur.wb.nmrpipe.SolventSupressPipe;
import edu.tellavik.connjur.wb.nmrpipe.ZeroFillPipe;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StrandCatalog {

    /**
     * Declared before the static block, so it is already set when that block calls get.
     */
    private static Holder holder = new Holder();

    private Map<String, Strand> map = new HashMap<String, Strand>();

    private static class Holder {
        public final StrandCatalog impl = new StrandCatalog();
    }

    public static StrandCatalog get() {
        return holder.impl;
    }

    public void add(Strand s) {
        map.put(s.getName(), s);
    }

    public Strand lookup(String name) {
        return map.get(name);
    }

    public Collection<Strand> getList() {
        // Backed by a HashMap, so iteration order does not follow the order of adding, and the
        // result is the map's live view.
        return map.values();
    }

    static {
        Strand basic = new Strand("Basic",
            new ApodSineSP(),
            new ExponentialMultiplyPipe(),
            new GaussianMultiplyPipe(),
            new ZeroFillPipe(), 
            new FourierTransformPipe(),
            new PhaseCorrectionPipe());

        get().add(basic);

        Strand solvent = new Strand("Solvent Suppressed", new SolventSupressPipe());
        // Copies Basic's sequencers after solvent suppression, so the two strands share no
        // Sequencer objects.
        solvent.add(basic);
        get().add(solvent);

        Strand lp = new Strand("Linear Predict", new LinearPredictAfterPipe());
        lp.add(basic);
        get().add(lp);
        
        // Complete is solvent suppression and baseline correction, then all of Linear Predict,
        // which already holds Basic, then extraction and deleting imaginaries.
        Strand complete = new Strand("Complete", new SolventSupressPipe(), new ConstantBaselineCorrection()); 
        complete.add(lp);
        complete.add(new ExtractPipe(), new DeleteImaginariesPipe());
        get().add(complete);

    }
}
