package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.utility.BitUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Records general data characteristics. This should be as generic as possible,
 * and not be vendor-specific.
 */
public class DataControl {
	/** Values represent.... */

	/** ...data from a FID file - all values are essentially zero... */
	public static final int ONLY_METADATA = 0x01;

	/** ...data from a file that was performed with a sampling schedule... */
	public static final int SCHEDULED = 0x02;

	public static final int TRANSIENTS = 0X04;
	/** ...values that were summed over transients and the summed value divided. */
	public static final int AVERAGED = 0X08;
	public static final int SPARSE = 0X10;
	/**
	 * ...counted data like Bruker BEST data that should be written to output in
	 * vendor way; i.e., [schedule-value, z, ....]
	 */
	public static final int COUNTED_IN = 0X20;
	public static final int DELETE_ANCILLARY_FILES_ON_EXIT = 0X40;
	/**
	 * Bruker-specific hack that should be generalized in some fashion.
	 */
	public static final int COMPACT_NON_UNIFORM = 0X80;

	/**
	 * Bruker-specific hack that should be generalized in some fashion.
	 */
	public static final int IGNORE_EXTRA_DATA = 0X100;

	/**
	 * Compress data.
	 */
	public static final int COMPRESS = 0x200;

	/** Highest known bit with value up to this point. */
	static final int MAX_BIT = 0x200;

	/** Bits of interest. */
	public static final int MASK = 2 * MAX_BIT - 1;

	/** State variable. */
	private int statebits;

	/**
	 * Human readable names for set flags.
	 */
	private static Map<Integer, String> infoMap;

	/** Creates a new definition with the given bits. */
	public DataControl(final int bits) {
		statebits = bits;
	}

	public DataControl() {
		this(0);
	}

	public DataControl(final DataControl other) {
		// Only the bit field is copied, so later changes to either object do not affect the other.
		this(other.get());
	}

	/** Sets bits for this dataset. */
	public void set(final int bits) {
		// Only ORs bits in; use clear or set(boolean, int) to turn bits off.
		statebits |= bits;
	}


	/** Sets or turns off these bits depending on the value. */
	public void set(final boolean control, final int bits) {
		statebits = BitUtil.set(statebits, bits, control);
	}
	
	/** Copies the state bits of another DataControl. */
	public void set(final DataControl dc) {
		statebits = dc.statebits;
	}
	/** Clears some set bits in the state bits. */
	public void clear(final int bits) {
		// MASK ^ bits also clears any state bits above MAX_BIT; for example, state 0x403 cleared
		// of 0x01 becomes 0x002.
		int mask = MASK ^ bits;
		statebits &= mask;
	}
	/** Returns true if all the bits in the mask are set. */
	public boolean isSet(final int bits) {
		// isSet(0) is always true; for example, isSet(SCHEDULED | SPARSE) needs both bits set.
		return (statebits & bits) == bits;
	}
	/** Transforms the state bits with a bitwise AND.
	 * @param bits mask
	 * @return bitwise AND of state bits
	 */
	public int filter(final int bits) {
		return statebits & bits;
	}
	
	/** Returns a copy of the bits. */
	public int get() {
		return statebits;
	}

	private static void buildInfoMap() {
		// The map is built on the first toString call and reused afterwards.
		if (infoMap != null)
			return;
		infoMap = new HashMap<>();
		infoMap.put(ONLY_METADATA, "just metadata");
		infoMap.put(SCHEDULED, "scheduled");
		infoMap.put(TRANSIENTS, "with transients");
		infoMap.put(AVERAGED, "transient output averaged");
		infoMap.put(SPARSE, "sparse output");
		infoMap.put(COUNTED_IN, "created from counted schedule file");
		infoMap.put(IGNORE_EXTRA_DATA, "extra data ignored on read");
		infoMap.put(DELETE_ANCILLARY_FILES_ON_EXIT, "ancillary files deleted on program exit");
		infoMap.put(COMPACT_NON_UNIFORM, "compact non-uniform data");
		infoMap.put(COMPRESS, "compress data");
	}

	@Override
	public String toString() {
		buildInfoMap();
		StringBuffer sb = new StringBuffer();
		boolean bitPresent = false;
		boolean first = true;
		// Visits each single bit from 0x01 to MAX_BIT; a new flag above MAX_BIT is not printed
		// unless MAX_BIT and infoMap are extended, and the assert requires every visited bit to
		// have a name.
		for (int scanBit = 0x01; scanBit <= MAX_BIT; scanBit <<= 1) {
			assert infoMap.containsKey(scanBit);
			if (BitUtil.isSet(statebits, scanBit)) {
				bitPresent = true;
				if (!first)
					sb.append(' ');
				else
					first = false;
				sb.append(infoMap.get(scanBit));
			}
		}
		// A state with no flag bits set prints as "standard".
		if (!bitPresent)
			return "standard";
		else
			return sb.toString();
	}
}
