/*
 * Checks that the background runner, once started on the current reconstruction, runs an NMRPipe
 * actor added after the loaded data. It also checks that the runner leaves the other actor
 * waiting, and drops an actor it is waiting on when the reconstruction is closed. Each test builds
 * a fresh NMRPipe test set in a temporary folder and shortens the runner's static wait times.
 * Afterwards it stops the runner, restores those times, clears the current reconstruction and
 * restores the tool location.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.wb.event.ReconstructionEvent;
import edu.tellavik.connjur.wb.nmrpipe.FourierTransformPipe;
import edu.tellavik.connjur.wb.nmrpipe.PipeTestSet;
import edu.tellavik.connjur.wb.st.CircularShiftActor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackgroundRunnerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PipeTestSet set;
    /**
     * The runner's wait times are static fields shared by every test, so their values are kept
     * here and put back in restore().
     */
    private long workflowWait;
    private long actorWait;

    @Before
    public void load() throws Exception {
        set = new PipeTestSet(tmp.getRoot());
        workflowWait = BackgroundRunner.WORKFLOW_WAIT;
        actorWait = BackgroundRunner.ACTOR_WAIT;
        // Short 50 ms waits keep the runner's rounds well inside the tests' polling loops, which
        // also sleep 50 ms a round.
        BackgroundRunner.WORKFLOW_WAIT = 50;
        BackgroundRunner.ACTOR_WAIT = 50;
    }

    @After
    public void restore() {
        // getInstance hands out one shared runner, so it is stopped after each test before the
        // next test starts it again.
        BackgroundRunner.getInstance().stop();
        BackgroundRunner.WORKFLOW_WAIT = workflowWait;
        BackgroundRunner.ACTOR_WAIT = actorWait;
        // Clearing the current reconstruction keeps this test's tree from being picked up by the
        // runner in a later test.
        Reconstruction.setCurrentReconstruction(null);
        set.restoreToolLocation();
    }

    @Test
    public void waitingNMRPipeActorIsRunInTheBackground() throws Exception {
        // the loaded data is there before the actors are added
        assertNull(set.run());
        // The loaded data is read before these actors exist, so both are left waiting for the
        // runner; a null result from run means it ended without an exception.
        CircularShiftActor shift = new CircularShiftActor();
        set.loaded.add(new Sequencer(shift));
        FourierTransformPipe ft = new FourierTransformPipe();
        NodeForSequencer ftNode = set.loaded.add(new Sequencer(ft));
        // The runner works on the current reconstruction, so this must be set before start.
        Reconstruction.setCurrentReconstruction(set.reconstruction);

        BackgroundRunner.getInstance().start();
        // Polls up to 400 times 50 ms, that is 20 seconds, for the Fourier transform to complete.
        for (int i = 0; i < 400 && ft.getProcessState() != Actor.ProcessState.COMPLETE; i++) {
            Thread.sleep(50);
        }

        assertEquals(Actor.ProcessState.COMPLETE, ft.getProcessState());
        DataElement spectrum = ftNode.getPortfolioNode().getPortfolio().outputs();
        assertEquals(AnalysisDomain.FREQUENCY, spectrum.getDataByDim(0).getAnalysisDomain());
        // only NMRPipe actors are run in the background
        assertEquals(Actor.ProcessState.WAITING_START, shift.getProcessState());
    }

    @Test(timeout = 20000)
    public void actorAwaitedWhenTheReconstructionIsClosedIsNotRun() throws Exception {
        assertNull(set.run());
        FourierTransformPipe ft = new FourierTransformPipe();
        set.loaded.add(new Sequencer(ft));
        Reconstruction.setCurrentReconstruction(set.reconstruction);
        // A one-minute actor wait keeps the runner asleep inside waitAndRun long enough to close
        // the reconstruction; the 20-second timeout ends the test long before that wait would run
        // out.
        BackgroundRunner.ACTOR_WAIT = 60000;
        BackgroundRunner.getInstance().start();
        // Spins until some thread's stack shows waitAndRun calling sleep, meaning the runner is
        // now waiting on the transform.
        while (!runnerWaitsOnAnActor()) {
            Thread.sleep(10);
        }

        set.reconstruction.notifyListeners(ReconstructionEvent.Reason.CLOSED);
        // Gives the runner 40 times 50 ms, two seconds, in which it must not run the transform of
        // the closed reconstruction.
        for (int i = 0; i < 40 && ft.getProcessState() != Actor.ProcessState.COMPLETE; i++) {
            Thread.sleep(50);
        }

        assertEquals(Actor.ProcessState.WAITING_START, ft.getProcessState());
    }

    private static boolean runnerWaitsOnAnActor() {
        // Looks through every live thread for a waitAndRun frame directly under a sleep frame; i
        // starts at 1 because frame i - 1 is the method called from frame i.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (int i = 1; i < stack.length; i++) {
                if (stack[i].getMethodName().equals("waitAndRun") && stack[i - 1].getMethodName().equals("sleep")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void actorAddedBeforeTheDataIsReadGetsTheValuesOfAnExplicitRun() throws Exception {
        FourierTransformPipe ft = new FourierTransformPipe();
        NodeForSequencer ftNode = set.loaded.add(new Sequencer(ft));
        // The whole tree is run from its root before the runner starts, so the transform added
        // earlier has its input read by this explicit run.
        set.reconstruction.run((NodeForActor) set.reconstruction.getRoot()).waitForRunToComplete();
        Reconstruction.setCurrentReconstruction(set.reconstruction);
        BackgroundRunner.getInstance().start();
        for (int i = 0; i < 400 && ft.getProcessState() != Actor.ProcessState.COMPLETE; i++) {
            Thread.sleep(50);
        }

        // A second test set in its own folder runs the same transform explicitly and serves as the
        // reference for the background result.
        PipeTestSet explicit = new PipeTestSet(tmp.newFolder());
        NodeForSequencer ftRun = explicit.loaded.add(new Sequencer(new FourierTransformPipe()));
        assertNull(explicit.run());
        DataElement background = ftNode.getPortfolioNode().getPortfolio().outputs();
        DataElement run = ftRun.getPortfolioNode().getPortfolio().outputs();
        // Every one of the N real points must match exactly, since the delta is 0.
        for (int i = 0; i < PipeTestSet.N; i++) {
            assertEquals(PipeTestSet.get(run, i, Quadrature.REAL), PipeTestSet.get(background, i, Quadrature.REAL), 0f);
        }
    }
}
