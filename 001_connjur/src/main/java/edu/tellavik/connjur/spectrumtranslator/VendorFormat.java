package edu.tellavik.connjur.spectrumtranslator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A reader or writer of a vendor's file format, customised by options (with values) and flags.
 */
public interface VendorFormat {

	/** @param options option name to its values */
	void setOptions(Map<String, String[]> options);

	void setFlags(Set<String> flags);

	/**
	 * Base of the providers that create readers and writers: by default a format has no options
	 * or flags and is a single file.
	 */
	public static abstract class ProviderAdapter {

		/** @return option name to its description; a new map the caller may change */
		public Map<String, String> availableOptions() {
			return new HashMap<String, String>();
		}

		/** @return flag name to its description; a new map the caller may change */
		public Map<String, String> availableFlags() {
			return new HashMap<String, String>();
		}

		/** @return true if the format is a directory of files rather than a single file */
		public boolean requiresDirectory() {
			return false;
		}
	}
}
