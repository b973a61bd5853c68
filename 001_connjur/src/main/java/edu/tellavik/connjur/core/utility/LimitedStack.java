package edu.tellavik.connjur.core.utility;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Stack holding at most a given number of items: adding beyond the limit drops the oldest item.
 * Iteration starts at the most recently added item.
 */
public class LimitedStack<T> implements Iterable<T> {

	private final int limit;

	private final Deque<T> storage = new ArrayDeque<T>();

	public LimitedStack(int limit) {
		if (limit <= 0)
			throw new IllegalArgumentException("invalid LimitedStack limit " + limit);
		this.limit = limit;
	}

	/** put an item on top of the stack */
	public void add(T item) {
		storage.addFirst(item);
		while (storage.size() > limit)
			storage.removeLast();
	}

	/** remove all items */
	public void clear() {
		storage.clear();
	}

	@Override
	public Iterator<T> iterator() {
		return storage.iterator();
	}
}
