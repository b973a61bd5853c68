package edu.tellavik.connjur.wb.event;

import java.util.EventListener;

/**
 * Listens to an Actor.
 */
public interface ActorListener extends EventListener {
    void actorChanged(ActorEvent event);
}
