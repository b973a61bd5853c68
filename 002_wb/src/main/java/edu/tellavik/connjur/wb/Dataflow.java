package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.dataaccess.Factory;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ReconstructionEvent;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

/** Base class for any flow, equivalent to "analysis" in conception (refactor?)
 * <br/>Subtypes include Sequencer and Pipeline
 * @opt attributes
 */

public abstract class Dataflow extends DataflowBase {

	/** preference key to track the last directory used, for convenience in asking for a workflow */
	static final String LAST_USED_PREF_KEY = "Workflow-LS"; 
	
	// Root node.
	protected DataflowElementNode root = null; 
    /**
     * Sequencer Builder Vector containing Sequencer Vectors.
     * Order of branch (dimension 1) based on order that branches are created.
     * Order of nodes (dimension 2) is based on seq numbers.
     * Branch may not contain all sequence numbers up to max.
     * However, the branch must contain node number 0 which sets its Dataflow id
     */
	private int branchCounter;
	/**
	 * Indexed as elements[branch][seq]; insert() grows both levels on demand and may leave null
	 * slots.
	 */
	protected Vector<Vector<DataflowElementNode>> elements;

	/** true = workflow is saved to database */
	protected boolean isInDB = false;

 	/** override to get access in base class */
	public void validateTree() {
		root.validateTree();
	}

	/** public access to the tree root.  Always present */
	public DataflowNode getRoot() {
		return root;
	}

	/** get String description of Subtype
	 * @return
	 */
	public String getTypeCode() {
		// Uses the subtype's type key, the value that identifies the subtype in the database.
		return getType().DATABASE_KEY;
	}


	
  /**
   * Save the Dataflow to the database.
   * <br/>Uses a single transaction to ensure that:
   * <br/>	id is created if not already present
   * <br/>	isInDB -> true
   * <br/>	isDirty -> false
   * <br/>TBD: a DAO might do better? 
   */
  public void save() {
  	DataAccess da = Factory.get();
  	boolean wasInDB = isInDB;
  	try {
  		da.beginTransaction();
  		preSave(da);
  		// preStore reports whether this dataflow is new: new ones are inserted, saved ones are
  		// updated.
  		if (preStore(da)) {
  			da.insert(Dataflow.class.getName(), this);
  			subtypeInsert(da);
  		} else {
  			da.update(Dataflow.class.getName(), this);
  			subtypeUpdate(da);
  		}
  		
  		// Leaves a fixed non-null marker when the insert assigned no id, so later steps never see
  		// a null id.
  		if (id == null) {
  			id=-1946; // flag value when no id was assigned
  		}
  		postStore(da);
  		da.commit();
  		da.endTransaction();
  		postSave();
  	} catch (Exception e) {
  		// Any failure rolls back the whole transaction, and with it the saved mark, and is rethrown
  		// wrapped. postSave runs only after a successful commit.
  		da.rollback();
  		isInDB = wasInDB;
  		throw new WorkflowBuilderProcessingException("saving "+
  		                ExecutionTrace.justClassName(this),e);
  	}
  }
  
  /** initial save operations
   * @param da
   */
  protected abstract void preSave(DataAccess da);
  
  /** final save operations, after the transaction ends */
  protected abstract void postSave();
  
  /** after properties saved, but before tree is walked or subtype data is saved
   * @param da
   * @return true if the dataflow must be inserted rather than updated
   * @throws Exception
   */
  public boolean preStore(DataAccess da) throws Exception {
	  if (user == null) {
		  user = System.getProperty("user.name");
	  }
	  return ! isInDB;
  }
  
  /** called by workflow nodes when they are inserted */
  public void nodeForActorCreate(NodeForActor nfa) {
  }
  
  /** main system save operations
   * @param da
   * @throws Exception
   */
  public void postStore(DataAccess da) throws Exception {
	  // Marked as saved before the tree is stored, so nested stores see the workflow as already in
	  // the database.
	  isInDB = true;
	  if (root != null) {
		  DataflowElement re = root.getDataflowElement();
		  re.setWorkflowId(id);
		  re.setSeq(1);
		  re.setBranch(1);
		  // Branch 1 belongs to the root, so new branches are numbered from at least 2.
		  if (branchCounter < 2) {
			  branchCounter = 2;
		  }
		  root.store(da, getType());
	  }
	  isDirty = false;
  }
  
  /**
   * subsystem save operations
   * @param da
   * @throws Exception
   */
  protected abstract void subtypeInsert(DataAccess da) throws Exception;
  
  /**
   * subsystem save operations
   * @param da
   * @throws Exception
   */
  protected abstract void subtypeUpdate(DataAccess da) throws Exception;
  
  /** used by workflow nodes when they are inserted */
  protected abstract void notifyListenersChildAdded(DataflowNode node);

  protected abstract void notifyListeners(ReconstructionEvent.Reason reason);

  
  /**
   * Returns the current counter and then advances it; each call gives a distinct branch id.
   */
  protected int getNextBranchId() {
	  return branchCounter++;
  }
  
  private void insert(DataflowElementNode wen) {
		assert wen != null;
		int branchId = wen.getBranch();
		Vector<DataflowElementNode> sequenceVector = null;
		// Grows the outer vector when a restored branch id lies beyond its end; the new slots
		// start as null.
		if (branchId < elements.size()) {
			sequenceVector = elements.get(wen.getBranch());
		} else {
			elements.setSize(branchId + 1);
		}
		if (sequenceVector == null) {
			sequenceVector = new Vector<DataflowElementNode>();
			elements.set(branchId, sequenceVector);
		}
		int seq = wen.getSeq();
		if (seq < sequenceVector.size()) {
			// A given branch and sequence number may hold only one node.
			assert (sequenceVector.get(wen.getSeq()) == null) : 
			          "Database error: duplicate sequence number " + seq + " on branch " + branchId;
		} else {
			sequenceVector.setSize(seq + 1);
		}
		sequenceVector.set(wen.getSeq(), wen);
		if (lg.isDebugEnabled()) {
			lg.debug("workflow inserted " + wen);
		}
		// Keeps the counter past every restored branch, so newly created branches don't clash with
		// them.
		if (branchId >= branchCounter) {
			branchCounter = branchId+1;
		}
	}

	/** get the requested element.
	 * @param branchId desired branch
	 * @param seqId desired sequence id
	 * @return null or element.
	 */
	protected DataflowElementNode get(int branchId,int seqId) {
		// Throws if the branch or sequence is out of range; it returns null only for a gap inside
		// an existing range.
		DataflowElementNode node = elements.get(branchId).get(seqId);
		if (node != null) {
			assert node.getBranch() == branchId;
			assert node.getSeq() == seqId;
		}
		return node;
	}
	
	/**
   * Restore the sequencers and portfolios of this dataflow from the database.
   * @param da current database access object
   * @throws Exception
   */
  public Dataflow postRestore(DataAccess da)  throws Exception {
	  // Every sequencer and portfolio is placed in the element grid before the tree is assembled
	  // from them.
	  isInDB = true ;
	  Collection<Sequencer> sequencers = Sequencer.databaseFetchAll(da, id);
	  Collection<Portfolio> dataSets   = da.getCollection(Portfolio.class, id);
	  elements = new Vector<Vector<DataflowElementNode>>();
	  for (Sequencer sqr : sequencers) {
		  DataflowElementNode node = DataflowElementNode.create(this, sqr);
		  node.setRestored();
		  insert(node);
	  }
	  for (Portfolio ptfl : dataSets) {
		  DataflowElementNode node = DataflowElementNode.create(this, ptfl);
		  node.setRestored();
		  insert(node);
	  }
	  assembleTree(sequencers, dataSets);
	  return this;
  }
  
  /** TBD: move to subtypes when multiple subtypes do something different */
  protected abstract void assembleTree(Collection<Sequencer> sequencers,
			Collection<Portfolio> dataSets);

  /**
	 * @see edu.tellavik.connjur.wb.DataflowBase#preDelete(edu.tellavik.connjur.wb.DataAccess)
	 */
	public void preDelete(DataAccess da) throws Exception {
		throw new UnsupportedOperationException("call Workflow.delete to delete workflows");
	}
	
	protected abstract void setCanRun(boolean b);
	
	/** used when actor listener updates input data */
	protected abstract void actorChanged(ActorEvent event);
	
	/** override to set up delete of workflow results */
	protected abstract void deleteAfterRun(File workflowDirectory);
}
