/*
 * Immutable wrapper around a 64-bit mask: set and clear return new Flag objects and leave the
 * receiver unchanged, so callers must keep the returned value.
 */
package edu.tellavik.connjur.wb;

/**
 * So you're probably asking yourself what the hell this is.
 * 
 * Provides a bit-mask field.  Allows for wrapping of bit-mask
 * operations and the construction of application specific
 * methods (on the containing class) using the Flag field.
 * 
 * For example, if one needs to record a few states, each of which
 * are represented by a boolean, one could record them each in separate
 * boolean fields.  But that doesn't scale well.  What if you need to
 * record twenty flags.  That means twenty fields.  Then what if you 
 * had twenty of those objects inside a containing object.  You get
 * my point.
 * 
 * By using bit mask fields rather than booleans, more efficient storage
 * is possible, and by wrapping the bitmask handling in application
 * friendly calls, usage is more intuitive and readable.
 *    
 *
 */
public class Flag {
	
	/* Here's where the memory efficiency shows up.
	 * Up to 64 flags are possible using a long.
	 */
	private long value;

	public Flag(long value) {
		this.value = value;
	}
	
	/**
	 * True only when every bit of mask is set: mask 0b101 on value 0b100 gives false, and mask 0
	 * always gives true.
	 */
	public boolean isSet(long mask) {
		return (value & mask) == mask;
	}
	public Flag set(long mask) {
		return new Flag(value | mask);
	}
	/**
	 * For example, value 0b111 cleared with 0b010 gives 0b101.
	 */
	public Flag clear(long mask) {
		return new Flag(value & (~mask));
	}

	protected Object clone() throws CloneNotSupportedException {
		return new Flag(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Flag) {
			Flag other = (Flag)obj;
			return value == other.value;
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones, so Flags equal by value share a hash.
		return (int) (value ^ (value >>> 32));
	}
}
