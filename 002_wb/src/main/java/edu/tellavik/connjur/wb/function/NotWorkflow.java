package edu.tellavik.connjur.wb.function;

/**
 * Marks an actor that edits the data set's description rather than processing its data.
 */
public interface NotWorkflow {
}
