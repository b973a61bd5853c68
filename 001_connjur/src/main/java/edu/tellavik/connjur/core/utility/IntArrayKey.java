package edu.tellavik.connjur.core.utility;

import java.util.Arrays;

/**
 * Map key made from an int array, equal to another key with the same values. The array is not
 * copied, so it must not change while the key is in use.
 */
public final class IntArrayKey {

	private final int[] values;

	public IntArrayKey(int[] values) {
		this.values = values;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IntArrayKey))
			return false;
		return Arrays.equals(values, ((IntArrayKey) obj).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
