/*
 * Holds the command-line names and descriptions for the sparse flag and the schedule file option.
 * Its helpers register the sparse flag, test whether the flag was given, and pull the single
 * schedulein value out of a parsed option map.
 */
package edu.tellavik.connjur.nonuniform;

import java.util.Map;
import java.util.Set;

public class NuUtils {

	public static final String SPARSE = "sparse";

	public static final String SPARSE_EX = "Convert non-uniform data to sparse time domain data";

	public static final String SCHEDULE_FILE_NAME_EX = "name of ASCII schedule file";

	private NuUtils () {
		// never
	}

	public static void addSparse(Map<String, String> flags) {
		flags.put(SPARSE, SPARSE_EX);		
	}

	/**
	 * Returns null when schedulein is absent, and throws when the option has zero values or more
	 * than one.
	 */
	public static String getScheduleFileName(String readerName,
			Map<String, String[]> options) {
		if (options.containsKey("schedulein")) {
			String[] cvalue = options.get("schedulein");
			if (cvalue.length != 1) {
				StringBuilder sb = new StringBuilder();
				sb.append("schedulein");
				sb.append(" option requires single argument;");
				if (cvalue.length == 0) {
					sb.append("no argument provided");
				} else {
					// Values a and b produce the message "schedulein option requires single
					// argument;a and b provided".
					sb.append(cvalue[0]);
					for (int i = 1; i < cvalue.length; ++i) {
						sb.append(" and ");
						sb.append(cvalue[i]);
					}
					sb.append(" provided");
				}
				throw new IllegalArgumentException (
						sb.toString()
						);
			}
			return cvalue[0];
		}
		return null;
	}
	
	public static boolean isSparse (Set<String> flags) {
		return flags.contains(SPARSE);
	}

}
