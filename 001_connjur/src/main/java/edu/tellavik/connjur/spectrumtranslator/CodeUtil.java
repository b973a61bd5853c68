package edu.tellavik.connjur.spectrumtranslator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Small static helpers used throughout the program.
 */
public final class CodeUtil {

	/** line separator of the platform */
	public static final String NEWLINE = System.getProperty("line.separator");

	/** test applied to items by {@link CodeUtil#find(Collection, Predicate)} */
	public interface Predicate<T> {
		boolean apply(T item);
	}

	private CodeUtil() {
	}

	/** @return the strings joined with the separator between them */
	public static String join(Collection<String> strings, String separator) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> iter = strings.iterator();
		while (iter.hasNext()) {
			sb.append(iter.next());
			if (iter.hasNext())
				sb.append(separator);
		}
		return sb.toString();
	}

	/** @return the strings joined with the separator between them */
	public static String join(Collection<String> strings, char separator) {
		return join(strings, String.valueOf(separator));
	}

	/** @return the values as "[a, b, ...]" */
	public static String prettyPrint(int[] values) {
		return Arrays.toString(values);
	}

	/** @return the values as "[a, b, ...]" */
	public static String prettyPrint(String[] values) {
		return Arrays.toString(values);
	}

	/** @return negative, zero or positive as lhs is less than, equal to or greater than rhs */
	public static int compare(int lhs, int rhs) {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}

	/** @return true if both are null or they are equal */
	public static boolean areEqual(Object a, Object b) {
		if (a == null)
			return b == null;
		return a.equals(b);
	}

	/** @return the negation of {@link #areEqual(Object, Object)} */
	public static boolean areDifferent(Object a, Object b) {
		return !areEqual(a, b);
	}

	/** @return the items that are instances of the given type, in iteration order */
	public static <T> Collection<T> filter(Collection<?> items, Class<T> type) {
		Collection<T> result = new ArrayList<T>();
		for (Object o : items) {
			if (type.isInstance(o))
				result.add(type.cast(o));
		}
		return result;
	}

	/** @return the first item the predicate accepts, or null */
	public static <T> T find(Collection<T> items, Predicate<T> predicate) {
		for (T item : items) {
			if (predicate.apply(item))
				return item;
		}
		return null;
	}
}
