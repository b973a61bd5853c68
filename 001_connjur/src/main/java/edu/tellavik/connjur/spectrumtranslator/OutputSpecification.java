package edu.tellavik.connjur.spectrumtranslator;

import java.nio.ByteOrder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What a writer is asked to produce: the output name (a single file or directory name, or a
 * printf pattern such as "pipe%03d.dat" for a series of files), the byte order and the numeric
 * storage type.
 */
public class OutputSpecification {

	/** a numeric field of a name pattern, such as %d or %03d */
	private static final Pattern NUMBER_FIELD = Pattern.compile("%\\d*d");

	private final String name;
	private final boolean singleName;
	private ByteOrder byteOrder;
	private final NumericStorageType numericStorageType;

	/**
	 * @param name output name, or name pattern if singleName is false
	 * @param singleName true if name is a single name
	 * @param byteOrder byte order asked for; null leaves the choice to the writer
	 * @param numericStorageType storage type asked for
	 */
	public OutputSpecification(String name, boolean singleName, ByteOrder byteOrder,
			NumericStorageType numericStorageType) {
		this.name = name;
		this.singleName = singleName;
		this.byteOrder = byteOrder;
		this.numericStorageType = numericStorageType;
	}

	/** @return the single name, or the pattern */
	public String getName() {
		return name;
	}

	/** @return the pattern filled with one index */
	public String getName(int index) {
		return String.format(name, index);
	}

	/** @return the pattern filled with two indices */
	public String getName(int first, int second) {
		return String.format(name, first, second);
	}

	public String getPattern() {
		return name;
	}

	/** @return number of numeric fields in the pattern; 0 for a single name */
	public int getnPatterns() {
		if (singleName)
			return 0;
		int n = 0;
		Matcher m = NUMBER_FIELD.matcher(name);
		while (m.find())
			n++;
		return n;
	}

	public boolean isSingleName() {
		return singleName;
	}

	/** @return the byte order; null if none was asked for */
	public ByteOrder getByteOrder() {
		return byteOrder;
	}

	public void setByteOrder(ByteOrder byteOrder) {
		this.byteOrder = byteOrder;
	}

	/** @return true if a byte order was asked for or set */
	public boolean isEndianSet() {
		return byteOrder != null;
	}

	public NumericStorageType getNumericStorageType() {
		return numericStorageType;
	}

	@Override
	public String toString() {
		return "OutputSpecification " + name + (singleName ? "" : " (pattern)") + " " + byteOrder + " "
				+ numericStorageType;
	}
}
