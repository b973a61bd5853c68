/*
 * Wraps each DataflowElement in a tree node with one predecessor and an ordered list of
 * successors; together the nodes form a dataflow's tree. create picks the node subclass from the
 * element's runtime type, and linkElement joins a parent to a child in both directions.
 * validateLinks checks the numbering rules and validateTree checks back-pointers. store renumbers
 * children, saves each element depth-first and then marks the node restored. getXML nests each
 * element's XML along with its children, mirroring the tree. The numbering rule is: root on branch
 * 1 with parent branch 1; each child one sequence number past its predecessor, with parent branch
 * equal to the predecessor's branch.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.wb.actor.NoDataElementOutput;
import edu.tellavik.connjur.wb.context.Installation;
import edu.tellavik.connjur.wb.context.InstallationContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public abstract class DataflowElementNode implements Comparable<DataflowElementNode>, DataflowNode {

	static public final String XML_NODE = "node";
	static public final String XML_TYPE_CODE = "nodeType";

	/**
	 * Creates a DataflowElementNode for the given DataflowElement.
	 * 
	 * @param workflow the dataflow the node belongs to
	 * @param workflowElement the DataflowElement; mandatory
	 * @return the node matching the element's type
	 */
	public static DataflowElementNode create(final Dataflow workflow, final DataflowElement workflowElement) {
		
		// Checks run in this order, so an element matching more than one type gets the first
		// matching node. Any other type throws RuntimeException.
		if (workflowElement instanceof Portfolio) {
			return new NodeForPortfolio(workflow, (Portfolio)workflowElement);
		}
		
		if (workflowElement instanceof Sequencer) {
			Sequencer s = (Sequencer)workflowElement;
			return new NodeForSequencer(workflow, s);
		}
		
		if (workflowElement instanceof Loader) {
			Loader ldr = (Loader)workflowElement;
			return new NodeForLoader(workflow, ldr);
		}
		
		throw new RuntimeException("Unsupported workflow element type " + workflowElement.getClass());
	}

	/**
	 * Called once all nodes and associated linkages are built.  Allows a node to resolve references to other nodes,
	 * validate the configuration, or take any other reasonable action necessary prior to being used.
	 * This implementation is a no-op.
	 */
	protected void assemblyCompleteNotification() { }
	
	/**
	 * The same dataflow for every node of a tree. getReconstruction casts it, which throws
	 * ClassCastException when it is not a Reconstruction.
	 */
	protected final Dataflow dataflow;

	protected DataflowElement workflowElement;

	/**
	 * Null only at the root; set by the parent's linkElement.
	 */
	protected DataflowElementNode predecessor = null;

	/**
	 * Order matters: setBranchAndSequence keeps the first successor on the parent's branch and
	 * gives the later ones branches of their own.
	 */
	protected Collection<DataflowElementNode> successors = new ArrayList<DataflowElementNode>();

	protected static final InstallationContext runtimeContext = Installation.getInstance();

	protected static final Logger lg = Logger.getLogger(DataflowElementNode.class);

	protected DataflowElementNode(Dataflow workflow, DataflowElement workflowElement) {
		this.dataflow = workflow;
		this.workflowElement = workflowElement;
	}
	
	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getReconstruction()
	 */
	public Reconstruction getReconstruction() {
		return (Reconstruction) dataflow;
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getDataflowElement()
	 */
	public DataflowElement getDataflowElement() {
		return workflowElement;
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getPredecessor()
	 */
	public DataflowNode getPredecessor() {
		return predecessor;
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getPredecessor(java.lang.Class)
	 */
	public <T> T getPredecessor(Class<T> clazz) {
		// Starts at the direct predecessor, not at this node, and walks upward. Returns the
		// nearest ancestor whose class is assignable to clazz, or null once past the root.
		DataflowNode wn = predecessor;
		while (wn != null) {
			if (clazz.isAssignableFrom(wn.getClass())) {
				break;
			}
			if (wn == null) {
				break;
			}
			wn = wn.getPredecessor();
		}
		return (T)wn;
	}

	/**
	 * Adds a node for the sequencer after this one and, unless its actor is bypassed or gives no
	 * data, a portfolio node for the actor's output after that. Listeners hear of each node added.
	 * @throws IllegalStateException when this node is about to be deleted
	 */
	public NodeForSequencer add(final Sequencer sc) throws IllegalStateException {
		if (workflowElement.isDeletePending()) {
			throw new IllegalStateException("adding to " + ExecutionTrace.ident(workflowElement) + ", which is about to be deleted");
		}
		NodeForSequencer nfs = new NodeForSequencer(dataflow, sc);
		linkElement(nfs);
		nfs.acceptInput();
		dataflow.nodeForActorCreate(nfs);
		dataflow.notifyListenersChildAdded(nfs);
		if (!nfs.isBypassed() && !(sc.getActor() instanceof NoDataElementOutput)) {
			nfs.addPortfolioNode(Portfolio.Type.MEMORY);
		}
		return nfs;
	}

	/**
	 * Runs the successors that are not about to be deleted; on a partial run only those on the
	 * way to the carrier's target.
	 */
	protected void runSuccessors(final BunchOfThreads threads, final Carrier carrier) throws Exception {
		for (DataflowElementNode node : successors) {
			if (threads.isCease()) {
				return;
			}
			if (node.getDataflowElement().isDeletePending()) {
				continue;
			}
			NodeForActor target = carrier.runToTarget;
			if (target != null && node != target && !node.hasDescendant(target)) {
				continue;
			}
			node.run(threads, carrier);
		}
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getBranch()
	 */
	public int getBranch() {
		return workflowElement.getBranch();
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getSeq()
	 */
	public int getSeq() {
		return workflowElement.getSeq();
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getSuccessors()
	 */
	public Collection<? extends DataflowNode> getSuccessors() {
		try {
			// Returns the live list, not a copy.
			return successors;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets both directions of the link, which is exactly what validateTree later checks.
	 */
	protected void linkElement(final DataflowElementNode wen) {
		wen.predecessor = this;
		successors.add(wen);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public  int compareTo(DataflowElementNode o) {
		// Orders by dataflow id, then branch, then sequence; two nodes of the same dataflow and
		// branch with seq 2 and seq 3 compare negative.
		int wfCompare = ObjectUtils.compare(dataflow.getId(), o.dataflow.getId());
		if (wfCompare != 0) {
			return wfCompare;
		}
		int bCompare = ObjectUtils.compare(workflowElement.getBranch(), o.workflowElement.getBranch());
		if (bCompare != 0) {
			return bCompare;
		}
		return ObjectUtils.compare(workflowElement.getSeq(), o.workflowElement.getSeq());
	}

	
	/**
	 * Recursive check to be called with isRoot true on the root. For example, a predecessor with
	 * seq 3 on branch 2 requires this node to have seq 4 and parent branch 2. Throws
	 * WorkflowBuilderProcessingException on the first mismatch.
	 */
	void validateLinks(boolean isRoot) {
		int seq = workflowElement.getSeq();
		int branch = workflowElement.getBranch();
		int parentBranch = workflowElement.getParentBranch();
		if (predecessor == null) {
			if (!isRoot) {
				throw new WorkflowBuilderProcessingException(ExecutionTrace.ident(this) + " for " + ExecutionTrace.ident(workflowElement) + " not root but has no predecessor");
			}
			if (branch != 1) {
				throw new WorkflowBuilderProcessingException("Root workflow element of Workflow " + dataflow.getId() + " branch number " + branch + " not equal to 1");
			}
			if (parentBranch != 1) {
				throw new WorkflowBuilderProcessingException("Root workflow element of Workflow " + dataflow.getId() + " parent branch number " + parentBranch + " not equal to 1");
			}
		}
		else {
			int expectedSeq = predecessor.workflowElement.getSeq() + 1;
			int expectedParent = predecessor.workflowElement.getBranch();
			if (seq != expectedSeq) {
				throw new WorkflowBuilderProcessingException("Workflow element of Workflow " + dataflow.getId() + " sequence number " + seq + " not equal to predecessor sequence number + 1 (" + expectedSeq + ")");
			}
			if (expectedParent != parentBranch) {
				throw new WorkflowBuilderProcessingException("Workflow element of Workflow " + dataflow.getId() + " parent branch number " + parentBranch + " not equal to predecessor branch (" + expectedParent + ")");
			}
		}
		for (DataflowElementNode node : successors) {
			node.validateLinks(false);
		}
	}
	/**
	 * Depth-first search by identity through all successors.
	 */
	public boolean hasDescendant(DataflowElementNode target) {
		for(DataflowElementNode den : successors) {
			if (den == target) {
				return true;
			}
			if (den.hasDescendant(target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pre-order walk. A false from the visitor on any node skips that node's subtree and aborts
	 * the whole traversal, and false propagates back to the caller.
	 */
	public boolean traverse(NodeVisitor visitor) {
		if (visitor.visit(this)) {
			for (DataflowElementNode node : successors) {
				if (!node.traverse(visitor)) {
					return false;
				}
			}
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Recursively confirms that each child's predecessor is this node; throws on the first
	 * mismatch.
	 */
	public void validateTree() {
		for (DataflowElementNode node : successors) {
			if (node.predecessor != this) {
				throw new WorkflowBuilderProcessingException("WorkflowElementNode.validateTree, child " + ExecutionTrace.ident(node.getDataflowElement()) + " of " + ExecutionTrace.ident(getDataflowElement()) + " predecessor set to " + ExecutionTrace.ident(predecessor));
			}
			node.validateTree();
		}
	}

	/**
	 * Each node numbers its children before saving its own element, so numbers flow down the tree
	 * ahead of each save. setRestored runs only after the whole subtree is saved. dataflowType is
	 * only passed down. A child about to be deleted is not saved: its rows, and those of the nodes
	 * after it, leave the database.
	 */
	public void store(DataAccess da, DataflowType dataflowType) throws Exception {
		setBranchAndSequence();
		workflowElement.save(da);
		for (DataflowElementNode child : successors) {
			if (child.getDataflowElement().isDeletePending()) {
				child.unstore(da);
			} else {
				child.store(da, dataflowType);
			}
		}
		setRestored();
	}

	/**
	 * Deletes the stored rows of this node and of the nodes after it; an element never stored has
	 * no id and no rows.
	 */
	private void unstore(DataAccess da) {
		for (DataflowElementNode child : successors) {
			child.unstore(da);
		}
		if (workflowElement.getId() != null) {
			workflowElement.delete(da);
		}
	}

	/**
	 * For a parent with seq 3 on branch 1 and three children, every child gets seq 4 and parent
	 * branch 1. The first child also gets branch 1, and the others get new branches from
	 * getNextBranchId. Returns at once when there are no successors.
	 */
	private void setBranchAndSequence() {
		int nextSeq = workflowElement.getSeq() + 1;
		Iterator<DataflowElementNode> iter = successors.iterator();
		if (!iter.hasNext()) {
			return;
		}
		DataflowElementNode child = iter.next();
		DataflowElement we = child.getDataflowElement();
		we.setWorkflowId(dataflow.getId());
		we.setSeq(nextSeq);
		we.setBranch(workflowElement.getBranch());
		we.setParentBranch(workflowElement.getBranch());
		// remaining children start new branches unless they already have one
		while (iter.hasNext()) {
			child = iter.next();			
			we = child.getDataflowElement();
			we.setWorkflowId(dataflow.getId());
			we.setSeq(nextSeq);
			we.setParentBranch(workflowElement.getBranch());
			// Zero means no branch has been assigned yet; a nonzero branch is kept, so re-storing
			// does not renumber existing branches.
			if (we.getBranch() == 0) {
				we.setBranch(dataflow.getNextBranchId());
			}
		}
	}

	public Element getXML(Namespace ns) {
		// Adds the element's own XML first, skipping it when null, and then one nested node
		// element per successor.
		Element us = new Element(XML_NODE, ns);

		Element weXML = workflowElement.getXML(ns);
		if (weXML != null) {
			us.addContent(weXML);
		}

		for (DataflowNode node : successors) {
			Element nodeXML = node.getXML(ns);
			us.addContent(nodeXML);
		}

		return us;
	}

	/* (non-Javadoc)
	 * @see edu.tellavik.connjur.wb.DataflowNode#getEnvelope(int)
	 */
	@Override
	public SingleFid getEnvelope(int numberPoints) {
		// No envelope at this level; always null here.
		return null;
	}

}
