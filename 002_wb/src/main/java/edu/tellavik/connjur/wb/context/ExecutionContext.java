package edu.tellavik.connjur.wb.context;

import edu.tellavik.connjur.wb.Actor;

/**
 * What an actor is told while it executes.
 */
public interface ExecutionContext {

    /**
     * @return the actor whose output is the input of the executing one, or null
     */
    Actor getPredecessor();

    ActorFamily getFamily();

    /**
     * @return true if the output portfolio keeps its data on disk
     */
    boolean portfolioIsPersistent();

    /**
     * @return true once the user has asked the run to stop; long running actors poll it
     */
    boolean terminateOrdered();

    /**
     * @param process a program the actor started; the run ends it when the user stops the run
     */
    void register(Process process);
}
