package edu.tellavik.connjur.core.utility;

/**
 * Holder of a value that a called method can set, for use as an output parameter.
 */
public class Mutable<T> {

	private T value;

	public Mutable() {
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}
}
