/*
 * Bounded deque with the most recent item at the front. push moves an equal item to the front and
 * drops the oldest items from the back beyond the capacity. It is Serializable so DataflowBase can
 * keep it in Preferences, which works only when the items are serializable too.
 */
package edu.tellavik.connjur.wb;

import java.io.Serializable;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class LeastRecentlyUsedStack<T> implements Serializable,  Iterable<T> {

	private static final long serialVersionUID = 7913732501979864265L;
	private int size;
	private Deque<T> storage;
	
	public LeastRecentlyUsedStack(int size) {
		this.size = size;
		storage = new LinkedList<T>();
	}
	
	/**
	 * With capacity 3 holding [c,b,a], push(b) gives [b,c,a], and push(d) then gives [d,b,c],
	 * dropping a; matching uses equals.
	 */
	public void push(T item) {
		storage.remove(item);
		storage.push(item);
		while (storage.size() > size) {
			storage.removeLast();
		}
	}

	public void remove(T item) {
		storage.remove(item);
	}
	
	@Override
	public Iterator<T> iterator() {
		return storage.iterator();
	}

	/**
	 * Shrinking drops the oldest items at once; zero or negative sizes throw
	 * IllegalArgumentException.
	 */
	public void setSize(int size) {
		if (size > 0) {
			this.size = size;
			while (storage.size() > size) {
				storage.removeLast();
			}
		}
		else {
			throw new IllegalArgumentException("invalid LeastRecentlyUsedStack size " + size); 
		}
	}

}
