/*
 * Interface for nodes of a dataflow tree as used by the runner and the views. It covers navigation
 * (predecessor, successors, traverse), running the represented actor with a Carrier, dirty and
 * restore state, modeled FIDs and envelopes, and recording spectrum data before preview changes.
 * DataflowElementNode supplies the structural methods and leaves the run and data methods to
 * subclasses.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;

import java.util.Collection;

import org.jdom.Element;
import org.jdom.Namespace;

public interface DataflowNode {

	/**
	 * convert only ever yields YES or NO; IF_DATA_CHANGES must be chosen directly.
	 */
	public enum NeedToRun {
		YES,
		NO,
		IF_DATA_CHANGES;
		
		public static NeedToRun convert(final boolean b) {
			if (b) {
				return YES;
			}
			else {
				return NO;
			}
		}
	}
	
	public DataflowElement getDataflowElement();
	
	public int getBranch();

	public int getSeq();

	public Collection<? extends DataflowNode> getSuccessors();

	public DataflowNode getPredecessor();

	public <T> T getPredecessor(Class<T> clazz);
	
	public boolean traverse(NodeVisitor visitor);
	
	/**
	 * Runs the actor represented by this node.
	 * 
	 * @param threads
	 * @param carrier
	 * @throws Exception
	 */
	public void run(final BunchOfThreads threads, final Carrier carrier) throws Exception;

	public boolean canRun();

	public NeedToRun checkRunNeeded();

	/**
	 * Is the actor definition out of date with respect to any parameters passed in by the user?
	 * If true, any output is suspect because it might not match the actor definition.
	 */
	public boolean isDirty();

	/**
	 * Allows the actor to set the dirty flag
	 */
	public void setRestored();

	/**
	 * Gets the portfolio node associated with this workflow node, if there
	 * is one.
	 * 
	 * @return the portfolio node if found.  null otherwise.
	 */
	public NodeForPortfolio getPortfolioNode() ;

	public Collection<NodeForSequencer> getActiveSuccessorActorsNodes();

	public Reconstruction getReconstruction();

	public Element getXML(Namespace ns);

	public void removeCallbacks();

	public boolean isModeledFid();

	/**
	 * Gets the modeled FID that corresponds to the processed
	 * FID, if any.  In other words if the FID has gone through
	 * a modeling step in the workflow, it returns the
	 * results of that modeling step (after adjusting for any
	 * scaling due to Virtual Jellyfish operations).
	 * 
	 * If Virtual Jellyfish operations have been performed, the
	 * underlying spectrum is not modified.  The modeled FID is
	 * however modified by those operations.
	 * 
	 * @return the modeled FID or null if no modeled FID is available.
	 */
	public abstract SingleFid getModeledFid();

	public abstract SingleFid getModeledFid(DataSetCoordinates coordinates);

	public abstract SingleFid getEnvelope(int numberPoints);

	public abstract void restoreData();

	/**
	 * Called to save the current state of the spectrum data before making
	 * a change to it that may or may not need to be undone.  For example if
	 * an operation is performed to preview its affect, this allows that
	 * modification to be undone.
	 * 
	 * Only the contents of the current zoom level are recorded.  This is in
	 * part to save space (Java grows its strings very large), and in part
	 * because the purpose of the save is short term - for previewing the
	 * affect of an operation.  We're not too concerned about handling a zoom
	 * level change (at the time of restore) where we've lost information (got
	 * only partial contents).
	 */
	public abstract void recordData();

	public abstract void clearVirtual();

	/**
	 * Passed along a run. runToTarget is fixed by the first constructor and copied into every
	 * derived carrier by the second, while lastActor holds the actor just run and is null in the
	 * first carrier.
	 */
	public class Carrier implements Cloneable {
		Actor lastActor = null;
		final NodeForActor runToTarget;
		/** true when an actor before the nodes carried to executed in this run */
		boolean executed = false;

		public Carrier(final NodeForActor runToTarget) {
			this.runToTarget = runToTarget;
		}
		public Carrier(final Actor lastActor, final Carrier previous, boolean executed) {
			this.lastActor = lastActor;
			this.runToTarget = previous.runToTarget;
			this.executed = executed;
		}
	}
}
