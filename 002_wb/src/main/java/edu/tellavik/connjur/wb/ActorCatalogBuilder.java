package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.mdc.MetaDataCorrectionCatalog;
import edu.tellavik.connjur.wb.st.BrukerExporter;
import edu.tellavik.connjur.wb.st.BrukerLoader;
import edu.tellavik.connjur.wb.st.CircularShiftActor;
import edu.tellavik.connjur.wb.st.VarianExporter;
import edu.tellavik.connjur.wb.st.VarianLoader;

/**
 * Fills the {@link ActorFactory} with the actors a user adds from the actor tree. The test actors
 * (ErrorActor, Analyzer) are left out.
 */
public class ActorCatalogBuilder {

    /** priority of the Spectrum Translator actors */
    private static final int ST_PRIORITY = 50;

    private static boolean done = false;

    private ActorCatalogBuilder() {
    }

    /**
     * Register the actors; later calls do nothing.
     */
    public static synchronized void init() {
        if (done) {
            return;
        }
        ActorFactory af = ActorFactory.get();

        // Spectrum Translator: no outside tool
        af.add(new BrukerLoader(), null, null, ST_PRIORITY);
        af.add(new VarianLoader(), null, null, ST_PRIORITY);
        af.add(new CircularShiftActor(), null, null, ST_PRIORITY);
        af.add(new BrukerExporter(), null, null, ST_PRIORITY);
        af.add(new VarianExporter(), null, null, ST_PRIORITY);

        MetaDataCorrectionCatalog.load(af);

        // The NMRPipe actors (wb.nmrpipe, Tool NMRPIPE) and the MaxEnt actors
        // (wb.rowland.maxent, Tools MSA and MSA_2D) are registered here as well.

        done = true;
    }
}
