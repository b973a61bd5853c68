package edu.tellavik.connjur.wb;

/**
 * Result of setting or checking a value: good, or the reason it was refused.
 */
public class ResultStatus {

    /** the value was accepted */
    public static final ResultStatus GOOD = new ResultStatus();

    private final String message;
    private final Exception exception;

    private ResultStatus() {
        message = null;
        exception = null;
    }

    /**
     * @param message why the value was refused
     */
    public ResultStatus(String message) {
        this(message, null);
    }

    /**
     * @param message why the value was refused
     * @param exception what went wrong
     */
    public ResultStatus(String message, Exception exception) {
        this.message = message;
        this.exception = exception;
    }

    public boolean isGood() {
        return message == null;
    }

    /**
     * @return why the value was refused, null if good
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the exception behind the refusal, or null
     */
    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        if (isGood()) {
            return "good";
        }
        return exception != null ? message + ": " + exception.getMessage() : message;
    }
}
