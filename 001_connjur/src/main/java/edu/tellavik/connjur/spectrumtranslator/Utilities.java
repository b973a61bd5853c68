package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;
import java.util.Arrays;

/**
 * Static helpers for arrays and files.
 */
public final class Utilities {

	/** thrown when a file to be created exists already and may not be overwritten */
	public static class FileAlreadyExistsException extends IOException {

		private static final long serialVersionUID = 1L;

		public FileAlreadyExistsException(String message) {
			super(message);
		}
	}

	private Utilities() {
	}

	/** @return a copy of the array */
	public static int[] copyOf(int[] array) {
		return Arrays.copyOf(array, array.length);
	}
}
