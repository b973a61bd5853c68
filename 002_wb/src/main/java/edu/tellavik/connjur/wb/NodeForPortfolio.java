package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Node holding a {@link Portfolio}: the output of the actor node before it, the input of the
 * actor nodes after it.
 */
public class NodeForPortfolio extends DataflowElementNode {

	public NodeForPortfolio(Dataflow dataflow, Portfolio portfolio) {
		super(dataflow, portfolio);
	}

	public Portfolio getPortfolio() {
		return (Portfolio) workflowElement;
	}

	/**
	 * A portfolio does no work of its own: runs the actor nodes after it.
	 */
	public void run(BunchOfThreads threads, Carrier carrier) throws Exception {
		runSuccessors(threads, carrier);
	}

	/**
	 * @return true when there is data for the following actors
	 */
	public boolean canRun() {
		return getPortfolio().outputs() != null;
	}

	public NeedToRun checkRunNeeded() {
		return NeedToRun.NO;
	}

	public boolean isDirty() {
		return false;
	}

	public void setRestored() {
		for (int i = 0; i < getPortfolio().getNumberDataElements(); i++) {
			getPortfolio().getDataElement(i).setInDB(true);
		}
	}

	public NodeForPortfolio getPortfolioNode() {
		return this;
	}

	/**
	 * @return the actor nodes after this one that are not about to be deleted
	 */
	public Collection<NodeForSequencer> getActiveSuccessorActorsNodes() {
		Collection<NodeForSequencer> rval = new ArrayList<NodeForSequencer>();
		for (DataflowElementNode node : successors) {
			if (node instanceof NodeForSequencer && !node.getDataflowElement().isDeletePending()) {
				rval.add((NodeForSequencer) node);
			}
		}
		return rval;
	}

	public void removeCallbacks() {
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

	public void restoreData() {
		getPortfolio().restoreData();
	}

	public void recordData() {
		getPortfolio().recordData();
	}

	public void clearVirtual() {
		getPortfolio().clearVirtual();
	}

	@Override
	public String toString() {
		return "NodeForPortfolio " + getPortfolio();
	}
}
