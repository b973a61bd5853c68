package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.bruker.BrukerDataSetWriter;
import edu.tellavik.connjur.wb.BunchOfThreads;
import edu.tellavik.connjur.wb.DataElementFactory;
import edu.tellavik.connjur.wb.Loader;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext.Tool;
import edu.tellavik.connjur.wb.st.BrukerLoader;

import java.io.File;
import java.nio.ByteOrder;

/**
 * For the tests: nmrPipe set to the stand-in stubs/nmrPipe, and a reconstruction that loads a
 * 1-D time-domain Bruker set of one signal, OFFSET Hz from the carrier with the phase PHASE.
 */
public class PipeTestSet {

    /** complex points of the signal */
    public static final int N = 64;
    public static final float SWEEP_WIDTH = 1000f;
    public static final float OFFSET = 125f;
    /** degrees */
    public static final float PHASE = 30f;

    public final Reconstruction reconstruction;
    /** node of the portfolio of the loaded set */
    public final NodeForPortfolio loaded;

    private final String previousLocation;

    public PipeTestSet(File dir) throws Exception {
        previousLocation = Installation.getToolLocation(Tool.NMRPIPE);
        Installation.setToolLocation(Tool.NMRPIPE, new File("../stubs/nmrPipe").getAbsolutePath());

        reconstruction = loading(dir);
        loaded = reconstruction.getRoot().getPortfolioNode();
    }

    /**
     * Writes the Bruker set in dir.
     * @return its experiment directory
     */
    public static File brukerSet(File dir) throws Exception {
        DataElementFactory.init();
        DimData dim = new DimData();
        dim.setDimension(0);
        dim.setSize(N);
        dim.setDataMode(ExperimentalCollectionMode.COMPLEX);
        dim.setDomain(AnalysisDomain.TIME);
        dim.setName("H1");
        dim.setSweepWidth(SWEEP_WIDTH);
        dim.setSpectralFrequency(500f);
        dim.setCarrierPPM(4.7f);
        SwDataSet fid = DataSetFactory.create(new DimInfo[] { dim });
        for (int i = 0; i < N; i++) {
            double angle = 2 * Math.PI * OFFSET * i / SWEEP_WIDTH + Math.toRadians(PHASE);
            set(fid, i, Quadrature.REAL, (float) (10000 * Math.cos(angle)));
            set(fid, i, Quadrature.IMAGINARY, (float) (10000 * Math.sin(angle)));
        }
        File brukerDir = new File(dir, "bruker");
        new BrukerDataSetWriter(new OutputSpecification(brukerDir.getPath(), true, ByteOrder.BIG_ENDIAN,
                NumericStorageType.INT32)).write(fid);
        // the writer puts the set in experiment 1
        return new File(brukerDir, "1");
    }

    /** a reconstruction whose loader reads the Bruker set written in dir */
    public static Reconstruction loading(File dir) throws Exception {
        File experiment = brukerSet(dir);
        BrukerLoader loader = new BrukerLoader();
        Reconstruction r = new Reconstruction(new Loader(loader));
        loader.setAutomaticallyAdjust(false);
        loader.setDirectory(experiment.getPath());
        return r;
    }

    public static void set(DataSet ds, int i, Quadrature q, float value) {
        ds.setIndex(0, i);
        ds.setPhase(0, q);
        ds.setIndexedValue(value);
    }

    public static float get(DataSet ds, int i, Quadrature q) {
        ds.setIndex(0, i);
        ds.setPhase(0, q);
        return ds.getIndexedValue();
    }

    /**
     * Run the reconstruction to the end.
     *
     * @return the exception the run ended with, or null
     */
    public Exception run() {
        BunchOfThreads threads = reconstruction.run(null);
        threads.waitForRunToComplete();
        return threads.getException();
    }

    /**
     * Give nmrPipe back the location it had.
     */
    public void restoreToolLocation() {
        Installation.setToolLocation(Tool.NMRPIPE, previousLocation);
    }
}
