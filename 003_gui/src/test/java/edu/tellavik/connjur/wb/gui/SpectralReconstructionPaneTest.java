/*
 * Drives the spectral reconstruction pane inside a visible JFrame through the methods its menus
 * and actor tree call, checking the actor tree, the workflow canvas, a full run, and cut, paste
 * and delete. A class-level step registers the data element factory and three actors. Each test
 * then writes a Bruker test set into a temporary folder and shows a fresh pane. Every Swing call
 * goes through onEdt, which runs it on the event thread and hands back its result, and flush waits
 * for whatever the pane queued on that thread before state is inspected.
 */
package edu.tellavik.connjur.wb.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.ActorConfigNumeric;
import edu.tellavik.connjur.wb.ActorFactory;
import edu.tellavik.connjur.wb.ActorMetaData;
import edu.tellavik.connjur.wb.DataElementFactory;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.NodeForSequencer;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.Sequencer;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.gui.component.actortree.ActorProxy;
import edu.tellavik.connjur.wb.nmrpipe.PipeTestSet;
import edu.tellavik.connjur.wb.st.BrukerLoader;
import edu.tellavik.connjur.wb.st.CircularShiftActor;
import edu.tellavik.connjur.wb.st.VarianExporter;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SR tab driven through its own methods, as the menus and the actor tree call them. Needs a
 * display (Xvfb will do); skipped when headless.
 */
public class SpectralReconstructionPaneTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JFrame frame;
    private SpectralReconstructionPane pane;
    private File brukerSet;

    /**
     * Runs once per class; offered and the ActorMetaData lookups only see actors registered here,
     * and an unregistered class makes offered throw.
     */
    @BeforeClass
    public static void catalog() {
        DataElementFactory.init();
        ActorFactory af = ActorFactory.get();
        af.add(new BrukerLoader(), null, null, 50);
        af.add(new CircularShiftActor(), null, null, 50);
        af.add(new VarianExporter(), null, null, 50);
    }

    /** writes the Bruker test set and shows the pane in a window */
    @Before
    public void show() throws Exception {
        // Skipping here, before the frame is created, leaves frame null, which is why close checks
        // for null.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        brukerSet = PipeTestSet.brukerSet(tmp.getRoot());
        onEdt(new Callable<Void>() {
            public Void call() {
                frame = new JFrame("SR");
                pane = new SpectralReconstructionPane();
                frame.add(pane);
                frame.setSize(1000, 600);
                frame.setVisible(true);
                return null;
            }
        });
    }

    @After
    public void close() throws Exception {
        if (frame != null) {
            onEdt(new Callable<Void>() {
                public Void call() {
                    frame.dispose();
                    return null;
                }
            });
        }
    }

    /**
     * The FutureTask lets invokeAndWait block until the call has run; get then returns the call's
     * result or rethrows its failure wrapped in an ExecutionException, so an exception on the
     * event thread fails the test.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** runs what the event thread has queued */
    private static void flush() throws Exception {
        // An empty task: the event queue runs in order, so by the time this returns every event
        // queued before it has been handled.
        onEdt(new Callable<Void>() {
            public Void call() {
                return null;
            }
        });
    }

    /**
     * Reports whether the first metadata registered for the class is active in the tree; the loop
     * returns on its first element and reaches the throw only when there is none.
     */
    private static boolean offered(Class<?> actorClass) {
        for (ActorMetaData amd : ActorMetaData.getActorsOfType(actorClass)) {
            return ActorProxy.getProxy(amd).isActive();
        }
        throw new AssertionError(actorClass + " not registered");
    }

    /**
     * Depth-first search in component order that returns the first match, or null when nothing of
     * that type is found.
     */
    private static <T extends Component> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * New, then the loader (its data chosen), the circular shift and the Varian exporter.
     * @return the exporter
     */
    private VarianExporter buildChain(final File exportTo) throws Exception {
        // The whole chain is built in one event-thread task: pane.menuNew first, then the loader,
        // the shift and the exporter are added in that order.
        return onEdt(new Callable<VarianExporter>() {
            public VarianExporter call() {
                pane.menuNew();
                BrukerLoader loader = new BrukerLoader();
                pane.addActor(loader);
                loader.setAutomaticallyAdjust(false);
                loader.setDirectory(brukerSet.getPath());
                pane.addActor(new CircularShiftActor());
                VarianExporter exporter = new VarianExporter();
                pane.addActor(exporter);
                exporter.setDirectory(exportTo.getPath());
                return exporter;
            }
        });
    }

    @Test
    public void newLoaderTwoActorsAndRunExportTheSet() throws Exception {
        onEdt(new Callable<Void>() {
            public Void call() {
                pane.menuNew();
                return null;
            }
        });
        // with no reconstruction the tree offers only the loaders
        assertTrue(offered(BrukerLoader.class));
        assertFalse(offered(CircularShiftActor.class));

        File varian = new File(tmp.getRoot(), "varian");
        VarianExporter exporter = buildChain(varian);
        flush();
        // once the loader has data, the tree offers what can process it
        assertTrue(offered(CircularShiftActor.class));
        // The expected width below counts five boxes of STANDARD_WIDTH, 4 * 40 for the spaces
        // between them and 2 * 20 more.
        WorkflowCanvas canvas = find(pane, WorkflowCanvas.class);
        // five boxes in a row: loader, portfolio, shift, portfolio, exporter
        assertEquals(5 * ElementVisual.STANDARD_WIDTH + 4 * 40 + 2 * 20, canvas.getPreferredSize().width);

        onEdt(new Callable<Void>() {
            public Void call() {
                // Starts the run; the outcome is read afterwards from UserNotifier rather than
                // from this call.
                pane.run(null);
                return null;
            }
        });
        // Polls every 50 ms for up to 30 seconds until the last notice starts with "Run "; on
        // timeout the loop just ends and the assertion on "Run complete" reports the failure.
        long end = System.currentTimeMillis() + 30000;
        while (!UserNotifier.getInstance().getLast().msg.startsWith("Run ") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // let runEnded finish on the event thread
        flush();
        assertEquals("Run complete", UserNotifier.getInstance().getLast().msg);
        assertEquals(Actor.ProcessState.COMPLETE, exporter.getProcessState());
        assertTrue(new File(varian, "fid").isFile());
    }

    @Test
    public void cutAndPasteMovesTheActorWithItsFormulaAndDeleteDropsIt() throws Exception {
        buildChain(new File(tmp.getRoot(), "varian"));
        // The anchor is the portfolio node under the root, and its first active successor is the
        // shift built by buildChain.
        final Reconstruction r = Reconstruction.getCurrentReconstruction();
        final NodeForPortfolio anchor = r.getRoot().getPortfolioNode();
        final NodeForSequencer shift = anchor.getActiveSuccessorActorsNodes().iterator().next();
        Sequencer s = shift.getSequencer();
        // Puts a formula on the shift's numberPoints at index 0; after the paste the assertions
        // expect it stored as "d/8", without the leading =, and evaluated to PipeTestSet.N / 8.
        assertTrue(s.setFormula((ActorConfigNumeric<?>) s.getConfig("numberPoints", 0), "=d/8").isGood());
        final WorkflowCanvas canvas = find(pane, WorkflowCanvas.class);
        onEdt(new Callable<Void>() {
            public Void call() {
                // cut the shift (the exporter after it goes with it), paste it after the anchor
                canvas.select(shift);
                pane.editCut();
                canvas.select(anchor);
                pane.editPaste();
                return null;
            }
        });
        // After the paste the anchor has one successor again, a new node rather than the cut one,
        // carrying the formula and its value; its own portfolio has no successors, so the exporter
        // did not come back.
        assertEquals(1, anchor.getActiveSuccessorActorsNodes().size());
        NodeForSequencer pasted = anchor.getActiveSuccessorActorsNodes().iterator().next();
        assertTrue(pasted != shift);
        FlowActor actor = pasted.getSequencer().getActor();
        assertEquals(PipeTestSet.N / 8, ((CircularShiftActor) actor).getNumberPoints());
        assertEquals("d/8", pasted.getSequencer().getVariables().iterator().next().getFormula());
        assertTrue(pasted.getPortfolioNode().getActiveSuccessorActorsNodes().isEmpty());

        onEdt(new Callable<Void>() {
            public Void call() {
                canvas.select(pasted(anchor));
                pane.editDelete();
                return null;
            }
        });
        // Delete empties the anchor's successors; the width below is two boxes, one space of 40
        // and the same 2 * 20.
        assertTrue(anchor.getActiveSuccessorActorsNodes().isEmpty());
        // loader and its portfolio are left
        assertEquals(2 * ElementVisual.STANDARD_WIDTH + 40 + 2 * 20, canvas.getPreferredSize().width);
    }

    private static NodeForSequencer pasted(NodeForPortfolio anchor) {
        return anchor.getActiveSuccessorActorsNodes().iterator().next();
    }
}
