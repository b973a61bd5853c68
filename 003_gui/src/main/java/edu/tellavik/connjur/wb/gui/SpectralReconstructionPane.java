package edu.tellavik.connjur.wb.gui;

import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.BunchOfThreads;
import edu.tellavik.connjur.wb.DataAccess;
import edu.tellavik.connjur.wb.DataElement;
import edu.tellavik.connjur.wb.DataflowBase;
import edu.tellavik.connjur.wb.DataflowBase.RecentReconstruction;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.Loader;
import edu.tellavik.connjur.wb.NodeForActor;
import edu.tellavik.connjur.wb.NodeForPortfolio;
import edu.tellavik.connjur.wb.NodeForSequencer;
import edu.tellavik.connjur.wb.ProcessingContextImpl;
import edu.tellavik.connjur.wb.Reconstruction;
import edu.tellavik.connjur.wb.Sequencer;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.event.PortfolioEvent;
import edu.tellavik.connjur.wb.event.PortfolioListener;
import edu.tellavik.connjur.wb.gui.component.NotificationLabel;
import edu.tellavik.connjur.wb.gui.component.QueryableCardLayout;
import edu.tellavik.connjur.wb.gui.component.RunPanel;
import edu.tellavik.connjur.wb.gui.component.actortree.ActorTreeNode;
import edu.tellavik.connjur.wb.gui.component.actortree.TreeMenu;
import edu.tellavik.connjur.wb.gui.component.actortree.TreePanel;
import edu.tellavik.connjur.wb.st.FileSystemLoader;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.apache.log4j.Logger;

/**
 * The "SR" tab: builds, runs, saves and opens a spectral reconstruction. The actor tree on the
 * left offers the actors that can process the selected portfolio (or the output of the selected
 * actor), and choosing one adds it after that portfolio; with no reconstruction it offers the
 * loaders, and choosing one starts a reconstruction. While a run goes on, the run panel takes the
 * tree's place. The canvas in the middle shows the reconstruction, and the status line the latest
 * message to the user.
 */
@SuppressWarnings("serial")
public class SpectralReconstructionPane extends MenuClientPanel implements WorkflowCanvas.CanvasClient,
        RunPanel.Client, TreeSelectionListener, PortfolioListener {

    public static final String NAME = "SR";

    private final TreePanel treePanel = new TreePanel();
    private final RunPanel runPanel = new RunPanel(this);
    private final QueryableCardLayout cards = new QueryableCardLayout();
    private final JPanel leftPanel = new JPanel(cards);
    private final WorkflowCanvas canvas = new WorkflowCanvas(this);
    private final NotificationLabel statusLine = new NotificationLabel(" ");

    /** the menu, once this panel was activated */
    private Menu.Provider provider = null;
    private Reconstruction reconstruction = null;
    /** the portfolio a chosen actor is added after */
    private NodeForPortfolio selectedPortfolio = null;
    /** the run in progress, or null */
    private BunchOfThreads threads = null;
    /** the actors cut or copied, each unattached, in the order of the chain */
    private final List<Sequencer> clipboard = new ArrayList<Sequencer>();

    private static Logger lg = Logger.getLogger(SpectralReconstructionPane.class);

    public SpectralReconstructionPane() {
        setName(NAME);
        setLayout(new BorderLayout());
        leftPanel.setName("left");
        leftPanel.add(treePanel, TreePanel.TREE_PANEL);
        leftPanel.add(runPanel, RunPanel.NAME);
        cards.show(leftPanel, TreePanel.TREE_PANEL);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, new JScrollPane(canvas));
        add(split, BorderLayout.CENTER);
        add(statusLine, BorderLayout.SOUTH);
        treeMenu().addTreeSelectionListener(this);
        // no reconstruction yet: the tree offers the loaders
        treeMenu().setContext(null);
    }

    private TreeMenu treeMenu() {
        return treePanel.getActorMenu();
    }

    private static void tell(String message, UserNotifier.Severity severity) {
        UserNotifier.getInstance().tellUser(message, severity);
    }

    //
    // menu
    //

    @Override
    public void activate(Menu.Provider callback) {
        super.activate(callback);
        provider = callback;
        updateMenu();
    }

    /**
     * Rebuilds the recent list when File drops down.
     */
    @Override
    public void dropDown(Menu.Provider p, Menu heading) {
        if (heading == Menu.FILE) {
            JMenu recent = p.recentMenu();
            recent.removeAll();
            Iterator<RecentReconstruction> iter = DataflowBase.getLastSaved();
            while (iter.hasNext()) {
                final RecentReconstruction rr = iter.next();
                JMenuItem item = new JMenuItem(rr.toString());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        open(rr.id);
                    }
                });
                recent.add(item);
            }
        }
        provider = p;
        updateMenu();
    }

    /**
     * Enables the menu items the state allows: nothing that changes the reconstruction while it
     * runs, and no database item without a database.
     */
    private void updateMenu() {
        if (provider == null) {
            return;
        }
        boolean idle = threads == null;
        boolean database = hasDatabase();
        provider.setEnabled(Menu.NEW, idle);
        provider.setEnabled(Menu.OPEN, idle && database);
        provider.setEnabled(Menu.RECENT, idle && database && DataflowBase.getLastSaved().hasNext());
        provider.setEnabled(Menu.SAVE, idle && database && reconstruction != null);
        provider.setEnabled(Menu.SCREENSHOT, reconstruction != null);
        boolean actors = idle && !selectedSequencers().isEmpty();
        provider.setEnabled(Menu.CUT, actors);
        provider.setEnabled(Menu.COPY, actors);
        provider.setEnabled(Menu.DELETE, actors);
        provider.setEnabled(Menu.PASTE, idle && !clipboard.isEmpty() && selectedPortfolio != null);
    }

    private static boolean hasDatabase() {
        DataAccess da = Factory.get();
        return da != null && !da.isNull();
    }

    /**
     * Drops the reconstruction shown; the tree then offers the loaders to start another.
     */
    @Override
    public void menuNew() {
        if (threads != null) {
            return;
        }
        setReconstruction(null);
        tell("Choose a loader in the actor tree to start a reconstruction", UserNotifier.Severity.INFO);
    }

    /**
     * Offers the reconstructions saved in the database.
     */
    @Override
    public void menuOpen() {
        Collection<Reconstruction> saved;
        try {
            // an example with no id matches every reconstruction
            saved = Factory.get().search(Reconstruction.class, new Reconstruction());
        } catch (Exception e) {
            lg.warn("listing reconstructions", e);
            tell("Can't list the saved reconstructions: " + e.getMessage(), UserNotifier.Severity.WARN);
            return;
        }
        if (saved.isEmpty()) {
            tell("There is no saved reconstruction", UserNotifier.Severity.WARN);
            return;
        }
        List<RecentReconstruction> choices = new ArrayList<RecentReconstruction>();
        for (Reconstruction r : saved) {
            String notes = r.getNotes();
            choices.add(new RecentReconstruction(r.getId(), r.getUser(), notes == null || notes.isEmpty() ? null : notes));
        }
        Object chosen = JOptionPane.showInputDialog(this, "Reconstruction", "Open", JOptionPane.QUESTION_MESSAGE,
                null, choices.toArray(), choices.get(0));
        if (chosen != null) {
            open(((RecentReconstruction) chosen).id);
        }
    }

    /**
     * Opens a saved reconstruction; one no longer saved is taken off the recent list.
     */
    void open(int id) {
        if (threads != null) {
            return;
        }
        Reconstruction r;
        try {
            r = Factory.get().get(Reconstruction.class, id);
        } catch (Exception e) {
            lg.warn("opening reconstruction " + id, e);
            tell("Can't open reconstruction " + id + ": " + e.getMessage(), UserNotifier.Severity.WARN);
            return;
        }
        if (r == null) {
            DataflowBase.removeLastUsed(id);
            tell("Reconstruction " + id + " is no longer in the database", UserNotifier.Severity.WARN);
            updateMenu();
            return;
        }
        setReconstruction(r);
        tell("Opened reconstruction " + id, UserNotifier.Severity.INFO);
    }

    @Override
    public void menuSave() {
        if (reconstruction == null || threads != null) {
            return;
        }
        try {
            reconstruction.save();
            tell("Saved reconstruction " + reconstruction.getId(), UserNotifier.Severity.INFO);
        } catch (RuntimeException e) {
            lg.warn("saving", e);
            tell("Saving failed: " + message(e), UserNotifier.Severity.WARN);
        }
        updateMenu();
    }

    /**
     * Writes the canvas to a PNG file the user chooses.
     */
    @Override
    public void menuScreenshot() {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File("reconstruction.png"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            ImageIO.write(canvas.screenshot(), "png", file);
            tell("Canvas written to " + file, UserNotifier.Severity.INFO);
        } catch (IOException e) {
            tell("Can't write " + file + ": " + e.getMessage(), UserNotifier.Severity.WARN);
        }
    }

    @Override
    public void editCut() {
        editCopy();
        editDelete();
    }

    @Override
    public void editCopy() {
        List<NodeForSequencer> chosen = selectedSequencers();
        if (threads != null || chosen.isEmpty()) {
            return;
        }
        clipboard.clear();
        for (NodeForSequencer nfs : chosen) {
            clipboard.add(nfs.getSequencer().copy());
        }
        updateMenu();
    }

    /**
     * Adds copies of the actors cut or copied after the selected portfolio, as a chain.
     */
    @Override
    public void editPaste() {
        if (threads != null || clipboard.isEmpty() || selectedPortfolio == null) {
            return;
        }
        NodeForPortfolio after = selectedPortfolio;
        for (Sequencer s : clipboard) {
            NodeForSequencer nfs = after.add(s.copy());
            if (nfs.getPortfolioNode() != null) {
                after = nfs.getPortfolioNode();
            }
        }
        canvas.select(after);
    }

    /**
     * Takes the selected actors, and what comes after them, out of the reconstruction. The loader
     * stays.
     */
    @Override
    public void editDelete() {
        List<NodeForSequencer> chosen = selectedSequencers();
        if (threads != null || chosen.isEmpty()) {
            return;
        }
        canvas.clearSelection();
        for (NodeForSequencer nfs : chosen) {
            nfs.getSequencer().setDelete(true, false);
        }
        canvas.rebuild();
        updateMenu();
    }

    private List<NodeForSequencer> selectedSequencers() {
        List<NodeForSequencer> rval = new ArrayList<NodeForSequencer>();
        for (DataflowNode node : canvas.getSelectedNodes()) {
            if (node instanceof NodeForSequencer) {
                rval.add((NodeForSequencer) node);
            }
        }
        return rval;
    }

    //
    // building
    //

    private void setReconstruction(Reconstruction r) {
        setSelectedPortfolio(null);
        reconstruction = r;
        Reconstruction.setCurrentReconstruction(r);
        canvas.setReconstruction(r);
        if (r == null) {
            treeMenu().setContext(null);
        } else if (r.getRoot().getPortfolioNode() != null) {
            canvas.select(r.getRoot().getPortfolioNode());
        }
        updateMenu();
    }

    /**
     * Adds an actor after the selected portfolio and selects the actor's output; a loader instead
     * starts a reconstruction.
     */
    public void addActor(FlowActor actor) {
        if (threads != null) {
            return;
        }
        if (actor instanceof FileSystemLoader) {
            if (reconstruction != null) {
                tell("A loader starts a reconstruction: choose File > New first", UserNotifier.Severity.WARN);
                return;
            }
            setReconstruction(new Reconstruction(new Loader(actor)));
            if (actor.getProcessState() == Actor.ProcessState.WAITING_CONFIGURATION) {
                tell("Double-click " + actor.getDescription() + " to choose its data", UserNotifier.Severity.INFO);
            }
            return;
        }
        if (reconstruction == null) {
            tell("Start the reconstruction with a loader", UserNotifier.Severity.WARN);
            return;
        }
        if (selectedPortfolio == null) {
            tell("Select the portfolio to add " + actor.getDescription() + " after", UserNotifier.Severity.WARN);
            return;
        }
        NodeForSequencer nfs = selectedPortfolio.add(new Sequencer(actor));
        if (nfs.getPortfolioNode() != null) {
            canvas.select(nfs.getPortfolioNode());
        }
    }

    private void setSelectedPortfolio(NodeForPortfolio nfp) {
        if (nfp != selectedPortfolio) {
            if (selectedPortfolio != null) {
                selectedPortfolio.getPortfolio().removeListener(this);
            }
            selectedPortfolio = nfp;
            if (nfp != null) {
                nfp.getPortfolio().addListener(this);
            }
        }
        updateContext();
    }

    /**
     * Lets the tree offer the actors that can process the selected portfolio's data: what it
     * holds, else what the actor before it will hand on. Without either, the tree stays as it
     * was.
     */
    private void updateContext() {
        if (selectedPortfolio == null) {
            return;
        }
        DataElement de = selectedPortfolio.getPortfolio().outputs();
        DataflowNode before = selectedPortfolio.getPredecessor();
        if (de == null && before instanceof NodeForActor) {
            Actor actor = ((NodeForActor) before).getActor();
            if (actor instanceof FlowActor && !(actor instanceof FileSystemLoader
                    && actor.getProcessState() == Actor.ProcessState.WAITING_CONFIGURATION)) {
                de = ((FlowActor) actor).outputs();
            }
        }
        if (de != null) {
            treeMenu().setContext(new ProcessingContextImpl(de, before == reconstruction.getRoot()));
        }
    }

    /**
     * New data in the selected portfolio may change the actors that can process it.
     */
    public void portfolioChanged(PortfolioEvent event) {
        switch (event.getReason()) {
        case METADATA_ONLY:
        case DATA_ELEMENT_CHANGE:
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateContext();
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * An actor chosen in the tree is added; the tree selection is then cleared, so that the same
     * actor can be chosen again.
     */
    public void valueChanged(TreeSelectionEvent e) {
        Object chosen = treeMenu().getLastSelectedPathComponent();
        if (!(chosen instanceof ActorTreeNode)) {
            return;
        }
        addActor(((ActorTreeNode) chosen).getActorProxy().createAnother());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                treeMenu().clearSelection();
            }
        });
    }

    //
    // canvas
    //

    /**
     * A chosen actor goes after the portfolio when it is the only node selected.
     */
    public void portfolioSelected(NodeForPortfolio nfp, boolean exclusive, boolean single) {
        setSelectedPortfolio(single ? nfp : null);
    }

    /**
     * A chosen actor goes after the portfolio of this actor's output when the actor is the only
     * node selected; an actor without output has none.
     */
    public void actorSelected(NodeForActor nfa, boolean exclusive, boolean single) {
        setSelectedPortfolio(single ? nfa.getPortfolioNode() : null);
    }

    /**
     * The portfolio stays the one a chosen actor goes after while it, or the actor before it, is
     * still selected.
     */
    public void selectionChanged() {
        if (selectedPortfolio != null) {
            List<DataflowNode> selected = canvas.getSelectedNodes();
            if (!selected.contains(selectedPortfolio) && !selected.contains(selectedPortfolio.getPredecessor())) {
                setSelectedPortfolio(null);
            }
        }
        updateMenu();
    }

    public void runTo(NodeForActor target) {
        run(target);
    }

    //
    // running
    //

    /**
     * Starts a run; the run panel shows its messages until it ends.
     * @param target last actor to run, or null to run all
     */
    public void run(NodeForActor target) {
        if (reconstruction == null || threads != null) {
            return;
        }
        runPanel.setActive(true);
        try {
            threads = reconstruction.run(target);
        } catch (IllegalStateException e) {
            runPanel.setActive(false);
            tell("Can't run: " + e.getMessage(), UserNotifier.Severity.WARN);
            return;
        }
        cards.show(leftPanel, RunPanel.NAME);
        updateMenu();
        final BunchOfThreads running = threads;
        Thread watcher = new Thread("run watcher") {
            @Override
            public void run() {
                try {
                    running.waitForRunToComplete();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            runEnded(running);
                        }
                    });
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    private void runEnded(BunchOfThreads running) {
        Exception e = running.getException();
        if (running.isCease()) {
            // paused or stopped by the user; an actor stopped midway reports that as its failure
            tell("Run stopped", UserNotifier.Severity.INFO);
        } else if (e != null) {
            tell("Run failed: " + message(e), UserNotifier.Severity.WARN);
        } else {
            tell("Run complete", UserNotifier.Severity.INFO);
        }
        runPanel.setActive(false);
        cards.show(leftPanel, TreePanel.TREE_PANEL);
        threads = null;
        updateContext();
        updateMenu();
    }

    /**
     * @return the messages of an exception and its causes
     */
    private static String message(Throwable t) {
        StringBuilder sb = new StringBuilder();
        for (Throwable c = t; c != null; c = c.getCause()) {
            if (c.getMessage() != null) {
                if (sb.length() > 0) {
                    sb.append(": ");
                }
                sb.append(c.getMessage());
            }
        }
        return sb.toString();
    }

    /**
     * Pause: the run stops once the actors running now are done.
     */
    public void cease() {
        if (threads != null) {
            threads.ceaseRunning(true);
        }
    }

    /**
     * Stop: the run's threads and programs are killed.
     */
    public void terminate() {
        if (threads != null) {
            threads.killThreadsAndSubprocesses();
        }
    }
}
