/*
 * Immutable pairing of a dataflow node with the center point where graph edges attach to it, plus
 * a readable description for tracing.
 */
package edu.tellavik.connjur.wb.gui.component;

import edu.tellavik.connjur.wb.DataflowElement;
import edu.tellavik.connjur.wb.DataflowNode;
import edu.tellavik.connjur.wb.ExecutionTrace;
import edu.tellavik.connjur.wb.Sequencer;

/**
 * Endpoint connector for an edge on the dataflow graph.
 */
public class ElementLocation {
    public final DataflowNode node;
    public final int centerX;
    public final int centerY;

    public ElementLocation (DataflowNode node, int centerX, int centerY) {
        this.node = node;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public String toString() {
        // The text gives the node's class, its coordinates, the class of the element it holds and,
        // when that element is a Sequencer, the class of the Sequencer's actor.
        StringBuilder sb = new StringBuilder(ExecutionTrace.justClassName(node));
        sb.append(" at (");
        sb.append(centerX);
        sb.append(',');
        sb.append(centerY);
        sb.append(") holds ");
        DataflowElement element = node.getDataflowElement();
        sb.append(ExecutionTrace.justClassName(element));
        if (element instanceof Sequencer) {
            Sequencer s = (Sequencer) element;
            sb.append(" containing ");
            sb.append(ExecutionTrace.justClassName(s.getActor()));
        }
        return sb.toString();
    }

}
