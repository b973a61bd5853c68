/*
 * Holds a named list of Sequencer wrappers around FlowActors and chains copies of them onto a
 * workflow. A strand is built from actors, from another strand, or from selected sequencer nodes
 * of one lineage, in which case the chain from head to tail is copied. apply adds each copy under
 * the current portfolio node and uses the CHILD_ADDED event the workflow raises to learn the new
 * portfolio that the next copy hangs from.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.WorkflowChildAddEvent;
import edu.tellavik.connjur.wb.event.WorkflowEvent;
import edu.tellavik.connjur.wb.event.WorkflowListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A named sequence of actors, held in Sequencer adapters, that can be applied
 * to a portfolio node of a Workflow.
 * <p/>
 * Strands are usually taken from a {@link StrandCatalog}; {@link #apply}
 * adds copies of the sequencers one after another.
 */
public class Strand implements WorkflowListener {

    private String name;

    /**
     * apply chains the sequencers in list order.
     */
    private List<Sequencer> sequenceList;

    public Strand() {
        sequenceList = new ArrayList<Sequencer>();
    }

    public Strand(String name, FlowActor... actors) {
        this.name = name;
        sequenceList = new ArrayList<Sequencer>();
        for (FlowActor fa : actors) {
            sequenceList.add(new Sequencer(fa));
        }
    }

    public void add(FlowActor... actors) {
        for (FlowActor fa : actors) {
            sequenceList.add(new Sequencer(fa));
        }
    }

    public void add(Strand other) {
        // Copies are added, so later changes to either strand's sequencers do not reach the other.
        for (Sequencer sqr : other.sequenceList) {
            sequenceList.add(sqr.copy());
        }
    }

    public Strand(
            Collection<? extends WorkflowNode> collection) {
        // This check runs only when assertions are enabled; the casts below assume every element
        // is a NodeForSequencer.
        assert canConstruct(collection) : "Strand collection constructor, input collection";

        if (collection.isEmpty()) {
            throw new IllegalArgumentException("empty collection passed to Strand constructor");
        }

        // search for head and tail
        Iterator<? extends WorkflowNode> iter = collection.iterator();

        NodeForSequencer head = (NodeForSequencer) iter.next();
        NodeForSequencer tail = head;

        // In one pass, a parent of the current head becomes the head and a child of the current
        // tail becomes the tail; for a chain A, B, C given as B, A, C, the head starts at B, A
        // replaces it, then C becomes the tail.
        while (iter.hasNext()) {
            NodeForSequencer nfs = (NodeForSequencer) iter.next();
            if (nfs.isParentOf(head)) {
                head = nfs;
            } else if (nfs.isChildOf(tail)) {
                tail = nfs;
            }
        }

        // at this point tail ancestor's are the list
        LinkedList<Sequencer> list = new LinkedList<Sequencer>();

        // Walks from the tail up through getAncestor, adding copies at the front, so the list ends
        // head first and also holds intermediate nodes that were not in the collection.
        NodeForSequencer nfs = tail;
        while (true) {
            if (nfs == head) {
                list.addFirst(head.getSequencer().copy());
                sequenceList = list;
                return;
            } else {
                Sequencer s = nfs.getSequencer().copy();
                list.addFirst(s);

                nfs = nfs.getAncestor();
                assert nfs != null : "Strand collection constructor, walking up";
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Same head search as the collection constructor, without the tail; returns null for an empty
     * collection.
     */
    public static NodeForActor getHead(
            Collection<? extends WorkflowNode> collection) {

        if (collection.isEmpty()) {
            return null;
        }

        // search for head
        Iterator<? extends WorkflowNode> iter = collection.iterator();

        NodeForSequencer head = (NodeForSequencer) iter.next();

        while (iter.hasNext()) {
            NodeForSequencer nfs = (NodeForSequencer) iter.next();
            if (nfs.isParentOf(head)) {
                head = nfs;
            }
        }

        return head;
    }

    /**
     * Only the first actor is asked, and any answer other than NOT_SUPPORTED counts as applicable.
     */
    public boolean canApply(ProcessingContext pc) {
        Actor a = sequenceList.get(0).getActor();

        if (a.canProcess(pc) != Actor.CanProcess.NOT_SUPPORTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * child node reported by the workflow while {@link #apply} adds a sequencer
     */
    private WorkflowNode added;

    public void apply(NodeForPortfolio originalNode) {
        int activeDimension = originalNode.getPortfolio().getActiveDimension();
        Workflow workflow = originalNode.getWorkflow();

        // Registered only for the loop; workflowChanged records the child the workflow reports
        // after each add.
        workflow.addWorkflowListener(this);

        try {
            NodeForPortfolio nfp = originalNode;
            for (Sequencer sqr : sequenceList) {
                Sequencer copy = sqr.copy();
                // Every copy takes the dimension that is active on the portfolio where the strand
                // starts.
                copy.setActiveDimension(activeDimension);
                // Reset before each add so that a missing event is detected instead of the previous
                // child being reused.
                added = null;
                nfp.add(copy);
                if (added == null) {
                    throw new WorkflowBuilderProcessingException(
                            "Strand.apply adding " + copy.getActor().getClass().getName()
                                    + " did not add expected child element");
                }

                if (!(added instanceof NodeForPortfolio)) {
                    throw new WorkflowBuilderProcessingException(
                            "Strand.apply adding " + copy.getActor().getClass().getName()
                                    + " did not add grand child type Portfolio");
                }
                // The new portfolio becomes the parent of the next sequencer, so the copies form one
                // chain down from originalNode.
                nfp = (NodeForPortfolio) added;
            }
        } finally {
            workflow.removeWorkflowListener(this);
        }

    }

    public void workflowChanged(WorkflowEvent event) {
        if (event.getReason() != WorkflowEvent.Reason.CHILD_ADDED) {
            return;
        }

        WorkflowChildAddEvent wcae = (WorkflowChildAddEvent) event;
        added = wcae.getChildNode();
    }

    /**
     * Every node must be a NodeForSequencer with an active config, and every pair must share a
     * lineage, checked pair by pair. An empty collection passes here but is rejected by the
     * constructor.
     */
    public static boolean canConstruct(
            Collection<? extends WorkflowNode> collection) {
        for (WorkflowNode n : collection) {
            if (!(n instanceof NodeForSequencer)) {
                return false;
            }
        }

        // already checked instance NodeForSequence - will do
        NodeForSequencer[] array = new NodeForSequencer[collection.size()];

        array = collection.toArray(array);

        for (int x = 0; x < array.length; x++) {
            NodeForSequencer first = array[x];

            if (!first.getSequencer().hasActiveConfig()) {
                return false;
            }

            for (int y = x + 1; y < array.length; y++) {
                if (first.isLineageOf(array[y])) {
                    // same lineage
                } else {
                    return false;
                }
            }
        }

        return true;
    }
}
