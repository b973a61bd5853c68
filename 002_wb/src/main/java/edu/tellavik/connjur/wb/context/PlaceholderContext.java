package edu.tellavik.connjur.wb.context;

import edu.tellavik.connjur.wb.Actor;

/**
 * Execution context for an actor run outside a reconstruction run, for example on the user's
 * request: no predecessor, no family, nothing persistent, never told to stop.
 */
public class PlaceholderContext implements ExecutionContext {

    @Override
    public Actor getPredecessor() {
        return null;
    }

    @Override
    public ActorFamily getFamily() {
        return null;
    }

    @Override
    public boolean portfolioIsPersistent() {
        return false;
    }

    @Override
    public boolean terminateOrdered() {
        return false;
    }

    @Override
    public void register(Process process) {
    }
}
