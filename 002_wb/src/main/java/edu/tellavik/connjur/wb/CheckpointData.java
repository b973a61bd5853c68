/*
 * Extends the actor checkpoint so that recording and rollback also save or restore data on each
 * successor dataflow node of the wrapped node.
 */
package edu.tellavik.connjur.wb;

public class CheckpointData extends Checkpoint {

	private final NodeForActor nodeForActor;
	
	public CheckpointData(NodeForActor nfa) {
		super(nfa.getActorElement());
		nodeForActor = nfa;
		// Records a second time because the call made during the super constructor skipped all of
		// the recording work.
		record();
	}

	@Override
	public void record() {
		// nodeForActor is still null when called from the super constructor
		if (nodeForActor != null) {
			super.record();
			
			for(DataflowNode node : nodeForActor.getSuccessors()) {
				node.recordData();
			}
		}
	}

	@Override
	public void rollback() {
		for(DataflowNode node : nodeForActor.getSuccessors()) {
			node.restoreData();
		}
		
		super.rollback();
	}

	

}
