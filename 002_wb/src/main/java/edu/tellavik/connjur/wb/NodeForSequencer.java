package edu.tellavik.connjur.wb;

/**
 * Node holding a {@link Sequencer}. While the sequencer is bypassed, the node runs a
 * {@link BypassActor} in place of the sequencer's actor.
 */
public class NodeForSequencer extends NodeForActor {

	/** stands in for the actor while it is bypassed */
	private BypassActor bypass = null;

	public NodeForSequencer(Dataflow dataflow, Sequencer sequencer) {
		super(dataflow, sequencer);
	}

	public Sequencer getSequencer() {
		return (Sequencer) workflowElement;
	}

	/**
	 * @return the sequencer's actor, or its stand-in while it is bypassed
	 */
	@Override
	public Actor getActor() {
		if (isBypassed()) {
			if (bypass == null) {
				bypass = new BypassActor(realActor(), inputData());
			}
			return bypass;
		}
		if (bypass != null) {
			bypass.giveBackListeners();
			bypass = null;
		}
		return realActor();
	}

	public boolean isBypassed() {
		return getSequencer().isBypassed();
	}

	/**
	 * @return the nearest actor node before this one that holds a sequencer, or null
	 */
	public NodeForSequencer getAncestor() {
		return getPredecessor(NodeForSequencer.class);
	}

	/**
	 * @return true when this node comes before the other one in the tree
	 */
	public boolean isParentOf(NodeForSequencer other) {
		return hasDescendant(other);
	}

	/**
	 * @return true when this node comes after the other one in the tree
	 */
	public boolean isChildOf(NodeForSequencer other) {
		return other.hasDescendant(this);
	}

	/**
	 * @return true when one of the two nodes comes after the other in the tree
	 */
	public boolean isLineageOf(NodeForSequencer other) {
		return isParentOf(other) || isChildOf(other);
	}
}
