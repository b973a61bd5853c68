/*
 * Wraps a FlowActor as the first element of a dataflow, handing storage to a DataAccess object and
 * borrowing Sequencer's static helpers for XML output and key dumps. Saving and deleting pass this
 * element to DataAccess and rewrap any failure as a WorkflowBuilderProcessingException that names
 * the actor.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.FlowActor;

import java.io.PrintStream;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The first element of a dataflow: an actor, such as a file loader, that makes data without
 * input. Stored like a {@link Sequencer}.
 */
public class Loader extends ActorElement implements Storable<Loader> {

	public Loader(FlowActor actor) {
		super(actor);
	}

	@Override
	public FlowActor getActor() {
		// The cast cannot fail, since the constructor accepts only a FlowActor and the actor field
		// is final.
		return (FlowActor) super.getActor();
	}

	public DataElement outputs() {
		return getActor().outputs();
	}

	public void save(DataAccess da) {
		try {
			da.save(this);
		} catch (Exception e) {
			throw new WorkflowBuilderProcessingException("saving " + ExecutionTrace.ident(getActor()), e);
		}
	}

	public void delete(DataAccess da) {
		try {
			da.delete(this);
		} catch (Exception e) {
			throw new WorkflowBuilderProcessingException("deleting " + ExecutionTrace.ident(getActor()), e);
		}
	}

	public boolean preStore(DataAccess da) throws Exception {
		return true;
	}

	public void postStore(DataAccess da) throws Exception {
	}

	public Loader postRestore(DataAccess da) throws Exception {
		return this;
	}

	public void preDelete(DataAccess da) throws Exception {
	}

	public Element getXML(Namespace ns) {
		return Sequencer.actorXML(this, ns);
	}

	public void dumpDatabaseKeys(PrintStream out) {
		Sequencer.dumpKeys(this, out);
	}
}
