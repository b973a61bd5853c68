package edu.tellavik.connjur.spectrumtranslator;

/**
 * Signals data or metadata that do not have the expected form. Unchecked, so that code reading
 * data need not declare it.
 */
public class UnexpectedDataException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnexpectedDataException(String message) {
		super(message);
	}

	public UnexpectedDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
