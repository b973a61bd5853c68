package edu.tellavik.connjur.wb.event;

import edu.tellavik.connjur.wb.Actor;

/**
 * Fired by an Actor to its {@link ActorListener}s.
 */
@SuppressWarnings("serial")
public class ActorEvent extends ReasonEvent {

    public enum Reason {
        /** a setting changed, so its editor should be refreshed */
        CONFIG_CHANGE,
        /** the actor made a new data element */
        DATA_ELEMENT_CREATED,
        /** the data the actor hands on changed */
        DATA_HAS_CHANGED,
        /** the process state changed */
        STATE_CHANGE
    }

    private final Reason reason;

    public ActorEvent(Actor source, Reason reason) {
        super(source);
        this.reason = reason;
    }

    @Override
    public Reason getReason() {
        return reason;
    }

    public Actor getActor() {
        return (Actor) getSource();
    }

    @Override
    public String toString() {
        return "ActorEvent " + reason + " from " + getSource();
    }
}
