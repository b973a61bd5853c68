package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.context.ActorFamily;
import edu.tellavik.connjur.wb.context.ExecutionContext;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Node holding an actor. Running it executes the actor on the data of the portfolio before it and
 * puts the actor's result into the portfolio after it.
 */
public abstract class NodeForActor extends DataflowElementNode {

	/** the input the actor last ran on */
	private DataElement lastInput = null;

	/** the input last handed to the actor by acceptInput */
	private DataElement acceptedInput = null;

	protected NodeForActor(Dataflow dataflow, ActorElement actorElement) {
		super(dataflow, actorElement);
	}

	/**
	 * @return the actor run by this node
	 */
	public abstract Actor getActor();

	/**
	 * @return the actor and its configuration
	 */
	public ActorElement getActorElement() {
		return (ActorElement) workflowElement;
	}

	/**
	 * @return the actor as configured by the user, never a stand-in for it
	 */
	protected FlowActor realActor() {
		return (FlowActor) getActorElement().getActor();
	}

	/**
	 * @return the data the actor works on: the current data element of the nearest portfolio
	 *  before this node, or null when there is none
	 */
	protected DataElement inputData() {
		NodeForPortfolio nfp = getPredecessor(NodeForPortfolio.class);
		if (nfp == null) {
			return null;
		}
		return nfp.getPortfolio().outputs();
	}

	/**
	 * Hands the input data to the actor so that it can set its choices for it; while the
	 * portfolio before it is still empty, the data its producer will hand on, unless the producer
	 * still waits for its settings (an unset loader has no data to tell of). The actor's formulas
	 * are then evaluated on that input.
	 */
	void acceptInput() {
		DataElement input = inputData();
		NodeForPortfolio nfp = getPredecessor(NodeForPortfolio.class);
		Actor producer = nfp != null ? nfp.getPortfolio().getProducer() : null;
		if (input == null && producer instanceof FlowActor
				&& producer.getProcessState() != Actor.ProcessState.WAITING_CONFIGURATION) {
			input = ((FlowActor) producer).outputs();
		}
		if (input != null) {
			realActor().acceptInput(input);
			acceptedInput = input;
			evaluateFormulas(true);
		}
	}

	/**
	 * Evaluates the actor's formulas, except those marked for deletion, on its current input.
	 * @param tell true to tell the actors after it of a new value
	 */
	private void evaluateFormulas(boolean tell) {
		for (ConfigExpression ce : getActorElement().getVariables()) {
			if (!ce.isDeletePending()) {
				ce.evaluate(tell);
			}
		}
	}

	/**
	 * Adds a node with a new portfolio for the actor's output after this node.
	 * @param type how the portfolio keeps its data
	 * @return the portfolio node
	 */
	NodeForPortfolio addPortfolioNode(Portfolio.Type type) {
		NodeForPortfolio nfp = new NodeForPortfolio(dataflow, new Portfolio(realActor(), type));
		linkElement(nfp);
		dataflow.notifyListenersChildAdded(nfp);
		return nfp;
	}

	/**
	 * Executes the actor when needed, or when an actor before it executed in this run, then runs
	 * the nodes after this one unless this node is the carrier's target.
	 */
	public void run(final BunchOfThreads threads, final Carrier carrier) throws Exception {
		if (threads.isCease()) {
			return;
		}
		Actor actor = getActor();
		DataElement input = inputData();
		NeedToRun need = checkRunNeeded();
		boolean executes = need == NeedToRun.YES
				|| (need == NeedToRun.IF_DATA_CHANGES && (input != lastInput || carrier.executed));
		if (executes) {
			if (actor.getProcessState() == Actor.ProcessState.WAITING_CONFIGURATION) {
				throw new WorkflowBuilderProcessingException(actor.getDescription() + " waits for its settings");
			}
			if (!canRun()) {
				throw new WorkflowBuilderProcessingException("can't run " + actor.getDescription() + ": no data or tool");
			}
			execute(actor, input, threads, carrier);
		}
		if (this == carrier.runToTarget) {
			return;
		}
		runSuccessors(threads, new Carrier(actor, carrier, executes));
	}

	/**
	 * Connects the actor to its input and a new output shaped like it (none for an actor without
	 * output) unless the actor itself accepted this input already, evaluates its formulas on that
	 * input, executes it and puts its result into the portfolio after this node.
	 */
	private void execute(Actor actor, DataElement input, BunchOfThreads threads, Carrier carrier) throws Exception {
		if (lg.isDebugEnabled()) {
			lg.debug("executing " + ExecutionTrace.ident(actor) + " on " + input);
		}
		FlowActor fa = (FlowActor) actor;
		DataElement output = null;
		if (input != null && !(realActor() instanceof NoDataElementOutput)) {
			output = shapedLike(input);
		}
		if (fa != realActor() || input == null || input != acceptedInput) {
			fa.connect(input, output);
		}
		if (fa == realActor() && input != null) {
			try {
				evaluateFormulas(false);
			} catch (WorkflowBuilderProcessingException e) {
				fa.setError(e.getMessage());
				throw e;
			}
		}
		actor.execute(new Context(threads, carrier));
		if (actor.getProcessState() != Actor.ProcessState.COMPLETE) {
			throw new WorkflowBuilderProcessingException(actor.getDescription() + " failed: " + actor.errorMsg(), actor.lastException());
		}
		lastInput = input;
		NodeForPortfolio nfp = getPortfolioNode();
		if (nfp != null) {
			nfp.getPortfolio().setDataElement(fa.getResult());
		}
	}

	/**
	 * @return a metadata-only element with copies of the input's dimensions and its active
	 *  dimension
	 */
	private static DataElement shapedLike(DataElement input) {
		DataElement output = (DataElement) DataSetFactory.create(input.getDimensionData(), true);
		output.setActiveDimension(input.getActiveDimension());
		return output;
	}

	/**
	 * @return true when the actor's tool is installed and, unless it starts the dataflow, there
	 *  is data for it
	 */
	public boolean canRun() {
		if (!getActor().isToolInstalled()) {
			return false;
		}
		return predecessor == null || inputData() != null;
	}

	/**
	 * @return YES while the actor has not completed since it was last changed; otherwise
	 *  IF_DATA_CHANGES: it runs again only on other input
	 */
	public NeedToRun checkRunNeeded() {
		if (getActor().getProcessState() != Actor.ProcessState.COMPLETE) {
			return NeedToRun.YES;
		}
		return NeedToRun.IF_DATA_CHANGES;
	}

	/**
	 * @return true when the actor was changed after it last completed
	 */
	public boolean isDirty() {
		return getActor().getProcessState() != Actor.ProcessState.COMPLETE;
	}

	/**
	 * The actor is as stored.
	 */
	public void setRestored() {
		realActor().setPersistentDirty(false);
	}

	/**
	 * @return the node of the portfolio holding the actor's output, or null when it has none
	 */
	public NodeForPortfolio getPortfolioNode() {
		for (DataflowElementNode node : successors) {
			if (node instanceof NodeForPortfolio) {
				return (NodeForPortfolio) node;
			}
		}
		return null;
	}

	/**
	 * @return the actor nodes that work on this node's output
	 */
	public Collection<NodeForSequencer> getActiveSuccessorActorsNodes() {
		NodeForPortfolio nfp = getPortfolioNode();
		if (nfp != null) {
			return nfp.getActiveSuccessorActorsNodes();
		}
		Collection<NodeForSequencer> rval = new ArrayList<NodeForSequencer>();
		for (DataflowElementNode node : successors) {
			if (node instanceof NodeForSequencer && !node.getDataflowElement().isDeletePending()) {
				rval.add((NodeForSequencer) node);
			}
		}
		return rval;
	}

	/**
	 * Stops the dataflow listening to the actor.
	 */
	public void removeCallbacks() {
		if (dataflow instanceof Reconstruction) {
			realActor().removeActorListener((Reconstruction) dataflow);
		}
	}

	public boolean isModeledFid() {
		return false;
	}

	public SingleFid getModeledFid() {
		return null;
	}

	public SingleFid getModeledFid(DataSetCoordinates coordinates) {
		return null;
	}

	/**
	 * An actor node holds no data.
	 */
	public void restoreData() {
	}

	/**
	 * An actor node holds no data.
	 */
	public void recordData() {
	}

	/**
	 * An actor node holds no data.
	 */
	public void clearVirtual() {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + getActor();
	}

	/**
	 * What an actor learns of the run it executes in.
	 */
	private class Context implements ExecutionContext {
		private final BunchOfThreads threads;
		private final Carrier carrier;

		Context(BunchOfThreads threads, Carrier carrier) {
			this.threads = threads;
			this.carrier = carrier;
		}

		public Actor getPredecessor() {
			return carrier.lastActor;
		}

		public ActorFamily getFamily() {
			return null;
		}

		public boolean portfolioIsPersistent() {
			NodeForPortfolio nfp = getPortfolioNode();
			return nfp != null && nfp.getPortfolio().isPersistent();
		}

		public boolean terminateOrdered() {
			return threads.isCease();
		}

		public void register(Process process) {
			threads.register(process);
		}
	}
}
