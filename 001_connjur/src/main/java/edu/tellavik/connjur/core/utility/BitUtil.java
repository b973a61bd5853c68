package edu.tellavik.connjur.core.utility;

/**
 * Helpers for bit fields held in an int.
 */
public final class BitUtil {

	private BitUtil() {
	}

	/**
	 * @param value bit field
	 * @param bits bits to change
	 * @param on true to set the bits, false to clear them
	 * @return value with the bits set or cleared
	 */
	public static int set(int value, int bits, boolean on) {
		if (on)
			return value | bits;
		return value & ~bits;
	}

	/**
	 * @return true if all the given bits are set in value
	 */
	public static boolean isSet(int value, int bits) {
		return (value & bits) == bits;
	}
}
