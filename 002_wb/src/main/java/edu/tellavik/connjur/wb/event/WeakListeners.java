package edu.tellavik.connjur.wb.event;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Listener list that does not keep its listeners alive: a listener that is no longer referenced
 * elsewhere drops out of the list.
 *
 * @param <E> event type
 * @param <L> listener type
 */
public class WeakListeners<E, L> {

    /**
     * Tells one listener of an event.
     */
    public interface Notify<E, L> {
        void tell(L listener, E event);
    }

    private final List<WeakReference<L>> listeners = new ArrayList<WeakReference<L>>();

    public synchronized void addListener(L listener) {
        listeners.add(new WeakReference<L>(listener));
    }

    public synchronized void removeListener(L listener) {
        Iterator<WeakReference<L>> iter = listeners.iterator();
        while (iter.hasNext()) {
            L l = iter.next().get();
            if (l == null || l == listener) {
                iter.remove();
            }
        }
    }

    /**
     * Tells every live listener, in the order they were added; collected ones are dropped.
     */
    public void notifyListeners(E event, Notify<E, L> notify) {
        List<L> live = new ArrayList<L>();
        synchronized (this) {
            Iterator<WeakReference<L>> iter = listeners.iterator();
            while (iter.hasNext()) {
                L l = iter.next().get();
                if (l == null) {
                    iter.remove();
                } else {
                    live.add(l);
                }
            }
        }
        for (L l : live) {
            notify.tell(l, event);
        }
    }
}
