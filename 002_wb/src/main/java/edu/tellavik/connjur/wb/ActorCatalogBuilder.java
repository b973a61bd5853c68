package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.wb.context.InstallationContext.Tool;
import edu.tellavik.connjur.wb.mdc.MetaDataCorrectionCatalog;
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
import edu.tellavik.connjur.wb.rowland.maxent.MaxEntNuOne;
import edu.tellavik.connjur.wb.rowland.maxent.MaxEntNuTwo;
import edu.tellavik.connjur.wb.rowland.maxent.MaxEntUniOne;
import edu.tellavik.connjur.wb.rowland.maxent.MaxEntUniTwo;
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

    /** priority of the NMRPipe actors, that of the NMRDraw display Main registers */
    private static final int PIPE_PRIORITY = 100;

    /** priority of the Rowland NMR Toolkit actors */
    private static final int RNMRTK_PRIORITY = 50;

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

        // NMRPipe, by the domain of the data each works on
        af.add(new ApodSineSP(), Tool.NMRPIPE, AnalysisDomain.TIME, PIPE_PRIORITY);
        af.add(new ExponentialMultiplyPipe(), Tool.NMRPIPE, AnalysisDomain.TIME, PIPE_PRIORITY);
        af.add(new GaussianMultiplyPipe(), Tool.NMRPIPE, AnalysisDomain.TIME, PIPE_PRIORITY);
        af.add(new SolventSupressPipe(), Tool.NMRPIPE, AnalysisDomain.TIME, PIPE_PRIORITY);
        af.add(new LinearPredictAfterPipe(), Tool.NMRPIPE, AnalysisDomain.TIME, PIPE_PRIORITY);
        af.add(new ZeroFillPipe(), Tool.NMRPIPE, AnalysisDomain.TIME, PIPE_PRIORITY);
        af.add(new FourierTransformPipe(), Tool.NMRPIPE, null, PIPE_PRIORITY);
        af.add(new PhaseCorrectionPipe(), Tool.NMRPIPE, AnalysisDomain.FREQUENCY, PIPE_PRIORITY);
        af.add(new ConstantBaselineCorrection(), Tool.NMRPIPE, AnalysisDomain.FREQUENCY, PIPE_PRIORITY);
        af.add(new ExtractPipe(), Tool.NMRPIPE, AnalysisDomain.FREQUENCY, PIPE_PRIORITY);
        af.add(new DeleteImaginariesPipe(), Tool.NMRPIPE, null, PIPE_PRIORITY);

        // Rowland NMR Toolkit: maximum entropy
        af.add(new MaxEntUniOne(), Tool.MSA, AnalysisDomain.TIME, RNMRTK_PRIORITY);
        af.add(new MaxEntNuOne(), Tool.MSA, AnalysisDomain.TIME, RNMRTK_PRIORITY);
        af.add(new MaxEntUniTwo(), Tool.MSA_2D, AnalysisDomain.TIME, RNMRTK_PRIORITY);
        af.add(new MaxEntNuTwo(), Tool.MSA_2D, AnalysisDomain.TIME, RNMRTK_PRIORITY);

        done = true;
    }
}
