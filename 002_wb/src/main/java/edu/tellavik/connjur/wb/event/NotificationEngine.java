package edu.tellavik.connjur.wb.event;

import java.util.Collection;

/**
 * How an event reaches its listeners, for example at once on the firing thread.
 *
 * @param <E> event type
 * @param <L> listener type
 */
public interface NotificationEngine<E, L> {
    /**
     * Deliver the event to each listener.
     */
    void notifyListeners(E event, Collection<L> listeners);
}
