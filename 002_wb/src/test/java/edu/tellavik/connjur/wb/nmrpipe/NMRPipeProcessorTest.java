/*
 * Runs NMRPipe actors inside a reconstruction that PipeTestSet builds from a one-dimensional
 * time-domain signal of known offset and phase, then checks the outcome. Before each test a fresh
 * set is written to a temporary folder and the nmrPipe location is pointed at ../stubs/nmrPipe.
 * After each test the earlier location is put back, since it is set through static Installation
 * calls and would otherwise carry into later tests. The tests check a processed spectrum, a
 * failing step ending the run with its message, and a tool reporting an older major version
 * counting as not installed.
 */
package edu.tellavik.connjur.wb.nmrpipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.NodeForSequencer;
import edu.tellavik.connjur.wb.Sequencer;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext.Tool;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * NMRPipe actors in a reconstruction, run through the stand-in stubs/nmrPipe.
 */
public class NMRPipeProcessorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PipeTestSet set;

    @Before
    public void load() throws Exception {
        set = new PipeTestSet(tmp.getRoot());
    }

    @After
    public void restore() {
        set.restoreToolLocation();
    }

    @Test
    public void zeroFillTransformAndPhaseGiveSpectrumWithPeakAtSignal() throws Exception {
        // Each Sequencer is added under the portfolio node of the one before, so zero fill feeds
        // the transform and the transform feeds the phase correction.
        NodeForSequencer zf = set.loaded.add(new Sequencer(new ZeroFillPipe()));
        NodeForSequencer ft = zf.getPortfolioNode().add(new Sequencer(new FourierTransformPipe()));
        PhaseCorrectionPipe phase = new PhaseCorrectionPipe();
        // Minus the phase the signal was written with, which undoes it so the peak comes out all
        // real.
        phase.setZeroOrder(-PipeTestSet.PHASE);
        NodeForSequencer ps = ft.getPortfolioNode().add(new Sequencer(phase));

        // run returns the exception the run ended with, so null means it ended without one.
        assertNull(set.run());

        DataElement spectrum = ps.getPortfolioNode().getPortfolio().outputs();
        DimInfo di = spectrum.getDataByDim(0);
        // The test expects the zero fill to double the N complex points.
        int n = 2 * PipeTestSet.N;
        assertEquals(n, di.getSize());
        assertEquals(AnalysisDomain.FREQUENCY, di.getAnalysisDomain());
        int peak = 0;
        // Starts from point 0 and replaces the peak only on a strictly larger real value, so a tie
        // keeps the lower point.
        for (int i = 1; i < n; i++) {
            if (PipeTestSet.get(spectrum, i, Quadrature.REAL) > PipeTestSet.get(spectrum, peak, Quadrature.REAL)) {
                peak = i;
            }
        }
        // point j of n lies (n/2 - j) * SW / n from the carrier
        int expected = Math.round(n / 2 - PipeTestSet.OFFSET * n / PipeTestSet.SWEEP_WIDTH);
        // For N = 64, n = 128 and 64 - 125 * 128 / 1000 = 48, so the peak must be point 48.
        assertEquals(expected, peak);
        // phased: the peak is all real
        float real = PipeTestSet.get(spectrum, peak, Quadrature.REAL);
        float imaginary = PipeTestSet.get(spectrum, peak, Quadrature.IMAGINARY);
        assertTrue(Math.abs(imaginary) < 0.01 * real);
    }

    @Test
    public void failureOfNmrPipeEndsRunWithItsMessage() throws Exception {
        ExtractPipe extract = new ExtractPipe();
        extract.setRegion(ExtractPipe.Region.POINTS);
        extract.setFirstPoint(10);
        // Last point 640 lies far past the 64 points of the signal, so nmrPipe is expected to fail
        // with a message containing "outside".
        extract.setLastPoint(10 * PipeTestSet.N);
        set.loaded.add(new Sequencer(extract));

        Exception e = set.run();

        assertNotNull(e);
        assertTrue(e.getMessage(), e.getMessage().contains("outside"));
        // The failing actor is itself left in ERROR, not only the run.
        assertEquals(Actor.ProcessState.ERROR, extract.getProcessState());
    }

    @Test
    public void nmrPipeOlderThanTestedIsNotInstalled() throws Exception {
        // With the location PipeTestSet set, the tool counts as installed, so the false below
        // comes from the version alone.
        assertTrue(new DeleteImaginariesPipe().isToolInstalled());
        File old = new File(tmp.getRoot(), "nmrPipe");
        FileWriter w = new FileWriter(old);
        // A script that only prints a version one major number below PIPE_MAJOR_TESTED, with minor
        // 9, so a high minor number cannot lift it to the tested major.
        w.write("#!/bin/sh\necho 'NMRPipe System Version " + (NMRPipeProcessor.PIPE_MAJOR_TESTED - 1) + ".9'\n");
        w.close();
        // It must be executable, or running it would fail for another reason than its version.
        assertTrue(old.setExecutable(true));
        Installation.setToolLocation(Tool.NMRPIPE, old.getPath());
        assertFalse(new DeleteImaginariesPipe().isToolInstalled());
    }
}
