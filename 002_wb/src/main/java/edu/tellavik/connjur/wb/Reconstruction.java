package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.DisplayActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.context.InfoContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ActorListener;
import edu.tellavik.connjur.wb.event.ReconstructionChildAddEvent;
import edu.tellavik.connjur.wb.event.ReconstructionEvent;
import edu.tellavik.connjur.wb.event.ReconstructionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A dataflow that reconstructs a spectrum: a loader, then actors and the portfolios of their
 * results. It listens to its actors, so that new data of an actor reaches the portfolio after it
 * and the actors working on that.
 */
public class Reconstruction extends Dataflow implements InfoContext, ActorListener {

	/** the reconstruction the user works on */
	private static Reconstruction current = null;

	/** listeners to every reconstruction */
	private static final List<ReconstructionListener> classListeners = new CopyOnWriteArrayList<ReconstructionListener>();

	private final List<ReconstructionListener> listeners = new CopyOnWriteArrayList<ReconstructionListener>();

	/** actor nodes by their (real) actor */
	private final Map<Actor, NodeForActor> actorNodes = new HashMap<Actor, NodeForActor>();

	/** files to delete when the current run ends */
	private final Collection<File> deleteAfterRun = new ArrayList<File>();

	private volatile boolean running = false;

	private boolean canRun = true;

	/** for restore from the database */
	public Reconstruction() {
	}

	/**
	 * Starts a reconstruction from a loader: the loader's node and the anchor portfolio of its
	 * data.
	 * @param loader the loader
	 */
	public Reconstruction(Loader loader) {
		NodeForLoader nfl = new NodeForLoader(this, loader);
		root = nfl;
		nodeForActorCreate(nfl);
		if (!(loader.getActor() instanceof NoDataElementOutput)) {
			nfl.addPortfolioNode(Portfolio.Type.ANCHOR);
		}
	}

	public static Reconstruction getCurrentReconstruction() {
		return current;
	}

	/**
	 * @param reconstruction the reconstruction the user now works on, or null
	 */
	public static void setCurrentReconstruction(Reconstruction reconstruction) {
		current = reconstruction;
	}

	/** listen to the events of every reconstruction */
	public static void addClassListener(ReconstructionListener listener) {
		classListeners.add(listener);
	}

	public static void removeClassListener(ReconstructionListener listener) {
		classListeners.remove(listener);
	}

	public void addReconstructionListener(ReconstructionListener listener) {
		listeners.add(listener);
	}

	public void removeReconstructionListener(ReconstructionListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected DataflowType getType() {
		return DataflowType.RECONSTRUCTION;
	}

	/**
	 * Runs the reconstruction, or with a target only the part up to and including the target's
	 * actor, on a thread of its own.
	 * @param runToTarget last actor node to run, or null to run everything
	 * @return the threads of the run, to wait for or stop it
	 * @throws IllegalStateException when a run is in progress or running is switched off
	 */
	public BunchOfThreads run(final NodeForActor runToTarget) throws IllegalStateException {
		if (!canRun) {
			throw new IllegalStateException("running is switched off");
		}
		synchronized (this) {
			if (running) {
				throw new IllegalStateException("reconstruction already running");
			}
			running = true;
		}
		final BunchOfThreads threads = new BunchOfThreads(this);
		Thread t = new Thread("run reconstruction " + id) {
			@Override
			public void run() {
				try {
					root.run(threads, new DataflowNode.Carrier(runToTarget));
				} catch (Exception e) {
					lg.warn("run failed", e);
					threads.setException(e);
				} finally {
					deleteFiles();
					running = false;
				}
			}
		};
		threads.add(t);
		t.start();
		return threads;
	}

	private void deleteFiles() {
		synchronized (deleteAfterRun) {
			for (File f : deleteAfterRun) {
				if (!f.delete() && lg.isDebugEnabled()) {
					lg.debug("could not delete " + f);
				}
			}
			deleteAfterRun.clear();
		}
	}

	/**
	 * @return true while a run is in progress
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * Data is not dropped from memory behind a run, so no reduction is ever in progress.
	 * @return false
	 */
	public boolean memoryReductionInProgress() {
		return false;
	}

	/**
	 * @return the reconstruction's id and user
	 */
	public String reconstructionIdentifier() {
		return "reconstruction " + id + " " + user;
	}

	/**
	 * @param file file deleted when the current run ends
	 */
	public void deleteAfterRun(File file) {
		synchronized (deleteAfterRun) {
			deleteAfterRun.add(file);
		}
	}

	@Override
	protected void setCanRun(boolean canRun) {
		this.canRun = canRun;
	}

	/**
	 * Listens to the actor of a new node, tells a display actor of this reconstruction and sets up
	 * the listeners of its formulas.
	 */
	@Override
	public void nodeForActorCreate(NodeForActor nfa) {
		Actor actor = nfa.realActor();
		actorNodes.put(actor, nfa);
		actor.addActorListener(this);
		if (actor instanceof DisplayActor) {
			((DisplayActor) actor).setInfo(this);
		}
		nfa.getActorElement().setupListeners(nfa);
		isDirty = true;
	}

	/**
	 * When an actor has new data, the portfolio after it takes the data. When the actor works on
	 * no input (a loader read another file), the actors after that take it as input; a result of
	 * a run is handed on by the run, so their settings stay.
	 */
	@Override
	public void actorChanged(ActorEvent event) {
		isDirty = true;
		if (event.getReason() != ActorEvent.Reason.DATA_ELEMENT_CREATED) {
			return;
		}
		NodeForActor nfa = actorNodes.get(event.getActor());
		if (nfa == null) {
			return;
		}
		NodeForPortfolio nfp = nfa.getPortfolioNode();
		if (nfp == null) {
			return;
		}
		nfp.getPortfolio().setDataElement(nfa.realActor().getResult());
		if (nfa.getPredecessor(NodeForPortfolio.class) != null) {
			return;
		}
		for (NodeForSequencer nfs : nfp.getActiveSuccessorActorsNodes()) {
			nfs.acceptInput();
		}
	}

	@Override
	protected void notifyListenersChildAdded(DataflowNode node) {
		tell(new ReconstructionChildAddEvent(this, node));
	}

	@Override
	protected void notifyListeners(ReconstructionEvent.Reason reason) {
		tell(new ReconstructionEvent(this, reason));
	}

	private void tell(ReconstructionEvent event) {
		for (ReconstructionListener rl : listeners) {
			rl.reconstructionChanged(event);
		}
		for (ReconstructionListener rl : classListeners) {
			rl.reconstructionChanged(event);
		}
	}

	/**
	 * Checks the tree before it is stored.
	 */
	@Override
	protected void preSave(DataAccess da) {
		validateTree();
	}

	/**
	 * Puts the saved reconstruction on top of the recent list; not when no database gave it an
	 * id.
	 */
	@Override
	protected void postSave() {
		if (id == null || id.intValue() == -1946) {
			return;
		}
		String entity = null;
		if (root instanceof NodeForActor) {
			entity = ((NodeForActor) root).getActor().getCurrentDescription();
		}
		recentReconstructionStack.push(new RecentReconstruction(id, user, entity));
		storeLastUsed();
	}

	@Override
	protected void subtypeInsert(DataAccess da) throws Exception {
		da.insert(Reconstruction.class.getName(), this);
	}

	/**
	 * A reconstruction has no properties beyond those of a dataflow.
	 */
	@Override
	protected void subtypeUpdate(DataAccess da) throws Exception {
	}

	/**
	 * Links each restored node to the node before it: the node one sequence number lower on the
	 * parent branch. The root is on branch 1 with sequence number 1.
	 */
	@Override
	protected void assembleTree(Collection<Sequencer> sequencers, Collection<Portfolio> dataSets) {
		root = get(1, 1);
		for (Vector<DataflowElementNode> branch : elements) {
			if (branch == null) {
				continue;
			}
			for (DataflowElementNode node : branch) {
				if (node == null || node == root) {
					continue;
				}
				DataflowElement de = node.getDataflowElement();
				DataflowElementNode parent = get(de.getParentBranch(), de.getSeq() - 1);
				if (parent == null) {
					throw new WorkflowBuilderProcessingException("restored " + ExecutionTrace.ident(de) + " has no predecessor");
				}
				parent.linkElement(node);
				if (node instanceof NodeForPortfolio && parent instanceof NodeForActor) {
					((NodeForPortfolio) node).getPortfolio().setProducer(((NodeForActor) parent).realActor());
				}
			}
		}
		for (Vector<DataflowElementNode> branch : elements) {
			if (branch == null) {
				continue;
			}
			for (DataflowElementNode node : branch) {
				if (node instanceof NodeForActor) {
					// the actor takes its input as one added in the editor does, keeping its stored settings
					// even where that input refuses one of its formulas
					Checkpoint stored = new Checkpoint(((NodeForActor) node).getActorElement());
					try {
						((NodeForActor) node).acceptInput();
					} catch (WorkflowBuilderProcessingException e) {
						lg.warn("restored with its stored settings: " + e.getMessage());
					}
					stored.rollback();
					nodeForActorCreate((NodeForActor) node);
				}
				if (node != null) {
					node.assemblyCompleteNotification();
				}
			}
		}
		isDirty = false;
	}
}
