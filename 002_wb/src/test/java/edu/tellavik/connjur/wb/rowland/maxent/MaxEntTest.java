/*
 * Tests the MaxEnt actors, MaxEntUniOne for uniform data and MaxEntNuOne for non-uniformly sampled
 * data, on synthetic decaying signals, with the msa and msa_2d tools pointed at scripts in
 * ../stubs. Before each test the data element factory is initialised and both tool locations are
 * saved and replaced, and afterwards they are put back. Helpers build complex time-domain
 * dimensions, fill points with a signal at OFFSET Hz plus seeded Gaussian noise, and find the peak
 * after the transform. Tests cover schemes, schedules, refusal of non-uniform input, choices
 * offered without input, enabled settings and recovery after a bad argument.
 */
package edu.tellavik.connjur.wb.rowland.maxent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.nonuniform.Schedule;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataDimension;
import edu.tellavik.connjur.wb.DataElementFactory;
import edu.tellavik.connjur.wb.Sequencer;
import edu.tellavik.connjur.wb.SweepWidthDataElement;
import edu.tellavik.connjur.wb.WorkflowBuilderProcessingException;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext.Tool;
import edu.tellavik.connjur.wb.context.PlaceholderContext;

import java.io.File;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The MaxEnt actors run through the Rowland toolkit stand-ins in ../stubs.
 */
public class MaxEntTest {

    private static final float SWEEP_WIDTH = 1000F;
    /** offset of the signal from the carrier, Hz */
    private static final double OFFSET = 250;
    /**
     * Standard deviation of the Gaussian noise added to each part. The automatic test expects the
     * aim it estimates to land within a third of this.
     */
    private static final double NOISE = 0.05;

    private String oldMsa;
    private String oldMsa2d;

    @Before
    public void useStandIns() throws Exception {
        DataElementFactory.init();
        oldMsa = Installation.getToolLocation(Tool.MSA);
        oldMsa2d = Installation.getToolLocation(Tool.MSA_2D);
        // Resolved against the working directory, so the tests expect to run from a directory next
        // to stubs.
        Installation.setToolLocation(Tool.MSA, new File("../stubs/msa").getCanonicalPath());
        Installation.setToolLocation(Tool.MSA_2D, new File("../stubs/msa_2d").getCanonicalPath());
    }

    @After
    public void restoreToolLocations() {
        Installation.setToolLocation(Tool.MSA, oldMsa);
        Installation.setToolLocation(Tool.MSA_2D, oldMsa2d);
    }

    /**
     * Every dimension built here is complex, time-domain and of the same sweep width, so
     * expectedPeak can predict peaks from OFFSET and SWEEP_WIDTH alone.
     */
    private static DimData timeDim(int dimension, int size) {
        DimData dd = new DimData();
        dd.setDimension(dimension);
        dd.setSize(size);
        dd.setDataMode(ExperimentalCollectionMode.COMPLEX);
        dd.setDomain(AnalysisDomain.TIME);
        dd.setSweepWidth(SWEEP_WIDTH);
        dd.setSpectralFrequency(600.13F);
        dd.setCarrierPPM(4.7F);
        return dd;
    }

    /** value of a decaying signal at OFFSET Hz with noise, point k */
    private static double[] signal(int k, Random noise) {
        // The phase advances 2π·250/1000 = π/2 per point, a quarter turn. The decay e^(-k/8) falls
        // to about 1/e by point 8, so the signal is mostly gone long before 64 points.
        double phase = 2 * Math.PI * OFFSET * k / SWEEP_WIDTH;
        double decay = Math.exp(-k / 8.0);
        // Separate noise draws for the real and imaginary parts, taken in that order from the
        // caller's Random, so a fixed seed gives the same data on every run.
        return new double[] {decay * Math.cos(phase) + NOISE * noise.nextGaussian(),
                decay * Math.sin(phase) + NOISE * noise.nextGaussian()};
    }

    private static void set(SweepWidthDataElement de, DataSetCoordinates c, int dim, int k, double[] value) {
        // Changes only the index and quadrature of dim in c; the other coordinates stay as the
        // caller left them.
        c.get(dim).index = k;
        c.get(dim).quad = Quadrature.REAL;
        de.set(c, (float) value[0]);
        c.get(dim).quad = Quadrature.IMAGINARY;
        de.set(c, (float) value[1]);
    }

    /** index of the largest absolute real value along dim, the other coordinates at 0 */
    private static int peak(SweepWidthDataElement de, int dim) {
        DataSetCoordinates c = new DataSetCoordinates(de);
        int best = -1;
        // max starts below any absolute value, so point 0 is always taken first. The comparison is
        // strict, so on a tie the earlier point wins.
        float max = -1;
        for (int k = 0; k < de.getDataByDim(dim).getSize(); k++) {
            c.get(dim).index = k;
            float v = Math.abs(de.get(c));
            if (v > max) {
                max = v;
                best = k;
            }
        }
        return best;
    }

    /** the point of a spectrum of n points at OFFSET: the carrier is at n / 2, high frequency left */
    private static int expectedPeak(int n) {
        // n / 2 is integer division. For n = 128 this gives 64 - 250 * 128 / 1000 = 32, and for n
        // = 32 it gives 16 - 8 = 8.
        return (int) Math.round(n / 2 - OFFSET * n / SWEEP_WIDTH);
    }

    private static SweepWidthDataElement oneDimensional(int n) {
        SweepWidthDataElement de = new SweepWidthDataElement(new DimInfo[] {timeDim(0, n)}, false);
        DataSetCoordinates c = new DataSetCoordinates(de);
        // Fixed seed 7, so the noise, and with it the estimated aim, repeat from run to run.
        Random noise = new Random(7);
        for (int k = 0; k < n; k++) {
            set(de, c, 0, k, signal(k, noise));
        }
        return de;
    }

    @Test
    public void uniformAutomaticSchemeZeroFillsToTheSizeChosenTransformsAndSetsAimAndDefFromTheNoise() {
        MaxEntUniOne actor = new MaxEntUniOne();
        actor.acceptInput(oneDimensional(64));
        // chosen after the actor took its input, as in the editor
        new Sequencer(actor).getConfig("outputSize", 1).setObjectValue(128);
        // The scheme is never set in this test, so AUTO_AIM_DEF must be the one the actor starts
        // with.
        assertEquals(MaxEnt.MsaProcessScheme.AUTO_AIM_DEF, actor.getProcessScheme());

        actor.execute(new PlaceholderContext());

        assertEquals(actor.errorMsg(), Actor.ProcessState.COMPLETE, actor.getProcessState());
        SweepWidthDataElement out = (SweepWidthDataElement) actor.getResult();
        assertEquals(128, out.getDataByDim(0).getSize());
        assertEquals(AnalysisDomain.FREQUENCY, out.getDataByDim(0).getAnalysisDomain());
        // The zero fill from 64 to 128 points puts the peak at expectedPeak(128) = 32.
        assertEquals(expectedPeak(128), peak(out, 0));
        // the noise estimate, within its spread, and def a tenth of it
        assertEquals(NOISE, actor.getAim(), NOISE / 3);
        assertEquals(actor.getAim() / 10, actor.getDef(), 1e-6);
    }

    @Test
    public void nonUniformActorReadsTheScheduleAndTransformsTheSampledDimension() {
        int n0 = 8;
        int n1 = 32;
        // 13 of the 32 increments of dimension 1 are sampled, with gaps growing toward the end.
        int[] sampled = {0, 1, 2, 3, 5, 6, 8, 11, 13, 16, 20, 24, 29};
        SweepWidthDataElement de = new SweepWidthDataElement(new DataDimension[] {new DataDimension(timeDim(0, n0), null),
                new DataDimension(timeDim(1, n1), null)}, DataControl.SCHEDULED);
        // Each entry added below holds one index, the sampled point t1.
        Schedule schedule = new Schedule(2, Schedule.Mode.UNIQUE);
        DataSetCoordinates c = new DataSetCoordinates(de);
        Random noise = new Random(3);
        // The same value is written at all 8 points of dimension 0 for a given t1, so every point
        // of the direct dimension sees the same signal along the sampled one.
        for (int t1 : sampled) {
            schedule.addEntry(new int[] {t1});
            double[] value = signal(t1, noise);
            for (int t0 = 0; t0 < n0; t0++) {
                // the signal along the sampled dimension, in the real parts of the direct one
                c.get(0).index = t0;
                set(de, c, 1, t1, value);
            }
        }
        de.setSchedule(schedule);
        MaxEntNuOne actor = new MaxEntNuOne();
        actor.acceptInput(de);
        actor.setProcessScheme(MaxEnt.MsaProcessScheme.DEF_AIM);
        // Aim 0.05 equals NOISE and def is a tenth of it, the same relation the automatic scheme
        // arrives at.
        actor.setAim(0.05F);
        actor.setDef(0.005F);

        actor.execute(new PlaceholderContext());

        assertEquals(actor.errorMsg(), Actor.ProcessState.COMPLETE, actor.getProcessState());
        SweepWidthDataElement out = (SweepWidthDataElement) actor.getResult();
        assertTrue(out.isUniform());
        assertEquals(AnalysisDomain.FREQUENCY, out.getDataByDim(1).getAnalysisDomain());
        // Only the sampled dimension is transformed; dimension 0 stays in the time domain.
        assertEquals(AnalysisDomain.TIME, out.getDataByDim(0).getAnalysisDomain());
        // expectedPeak(32) = 8.
        assertEquals(expectedPeak(n1), peak(out, 1));
    }

    @Test
    public void uniformActorRefusesDataThatStaysNonUniform() {
        // Only 5 of 32 points are in the schedule, so the data stays non-uniform. The uniform
        // actor must stop in ERROR with UnsupportedOperationException instead of producing output.
        SweepWidthDataElement de = new SweepWidthDataElement(new DataDimension[] {new DataDimension(timeDim(0, 16), null),
                new DataDimension(timeDim(1, 32), null)}, DataControl.SCHEDULED);
        Schedule schedule = new Schedule(2, Schedule.Mode.UNIQUE);
        for (int t1 : new int[] {0, 1, 3, 7, 12}) {
            schedule.addEntry(new int[] {t1});
        }
        de.setSchedule(schedule);
        MaxEntUniOne actor = new MaxEntUniOne();
        actor.acceptInput(de);
        actor.setProcessScheme(MaxEnt.MsaProcessScheme.DEF_AIM);

        actor.execute(new PlaceholderContext());

        assertEquals(Actor.ProcessState.ERROR, actor.getProcessState());
        assertTrue(actor.lastException() instanceof UnsupportedOperationException);
    }

    /** an actor restored without input (its loader failed) offers no dimensions and no sizes */
    @Test
    public void actorWithoutInputOffersNoChoices() {
        // acceptInput is never called, so the actor has no data to derive choices from.
        Sequencer sequencer = new Sequencer(new MaxEntUniOne());
        // The choice lists must exist and be empty, since getList().length is read directly.
        assertEquals(0, sequencer.getConfig("dimension", 1).getList().length);
        assertEquals(0, sequencer.getConfig("outputSize", 1).getList().length);
    }

    @Test
    public void constantAimAndLambdaCanBeSetInTheDeconvolutionSchemesThatSendThem() {
        MaxEntUniOne actor = new MaxEntUniOne();
        actor.acceptInput(oneDimensional(16));
        Sequencer sequencer = new Sequencer(actor);

        // Both schemes are set on the actor after the Sequencer was built, so the enabled state
        // must follow later scheme changes.
        actor.setProcessScheme(MaxEnt.MsaProcessScheme.DEF_AIM_DECONV);
        assertTrue(sequencer.getConfig("aim", 0).isEnabled());
        actor.setProcessScheme(MaxEnt.MsaProcessScheme.DEF_LAMBDA_DECONV);
        assertTrue(sequencer.getConfig("lambda", 0).isEnabled());
    }

    @Test
    public void lambdaSchemeTakesTheAimFromTheAchievedAimReply() {
        MaxEntUniOne actor = new MaxEntUniOne();
        actor.acceptInput(oneDimensional(16));
        actor.setProcessScheme(MaxEnt.MsaProcessScheme.DEF_LAMBDA);
        // With def 0.01 and lambda 0.5, the aim expected back is 0.01 / 0.5 = 0.02.
        actor.setLambda(0.5F);
        actor.setDef(0.01F);

        actor.execute(new PlaceholderContext());

        assertEquals(actor.errorMsg(), Actor.ProcessState.COMPLETE, actor.getProcessState());
        // the stand-in achieves def / lambda
        assertEquals(0.02F, actor.getAim(), 1e-6F);
    }

    @Test
    public void badArgumentEndsTheRunWithTheToolsErrorAndACorrectedRunCompletes() {
        MaxEntUniOne actor = new MaxEntUniOne();
        actor.acceptInput(oneDimensional(16));
        actor.setProcessScheme(MaxEnt.MsaProcessScheme.DEF_LAMBDA);
        // Zero loops is a value the msa script rejects, so the run must end with its error text.
        actor.setNumberLoops(0);

        actor.execute(new PlaceholderContext());

        assertEquals(Actor.ProcessState.ERROR, actor.getProcessState());
        assertTrue(actor.lastException() instanceof WorkflowBuilderProcessingException);
        assertTrue(actor.errorMsg(), actor.errorMsg().contains("Illegal value for number of loops"));

        // Same actor, input and scheme; only the loop count changes, so the second run shows that
        // an actor left in ERROR can run again and complete.
        actor.setNumberLoops(100);
        actor.execute(new PlaceholderContext());

        assertEquals(actor.errorMsg(), Actor.ProcessState.COMPLETE, actor.getProcessState());
    }
}
