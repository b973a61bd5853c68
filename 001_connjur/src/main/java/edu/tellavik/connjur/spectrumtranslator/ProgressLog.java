package edu.tellavik.connjur.spectrumtranslator;

import java.io.PrintStream;

/**
 * Progress messages of long reads and writes, printed to standard output when switched on.
 */
public final class ProgressLog {

    private static PrintStream progressStream = null;

    private ProgressLog() {
    }

    /**
     * Sets the progress logging.
     *
     * @param set the new progress logging
     */
    public static void setProgressLogging(boolean set) {
        // Progress always goes to System.out; turning it off discards later messages.
        if (set)
            progressStream = System.out;
        else
            progressStream = null;
    }

    /**
     * Checks if is progress logging enabled.
     *
     * @return true, if is progress logging enabled
     */
    public static boolean isProgressLoggingEnabled() {
        return progressStream != null;
    }

    /**
     * Log progress.
     *
     * @param message the message
     */
    public static void logProgress(String message) {
        if (progressStream != null)
            progressStream.println(message);
    }

    /**
     * Progress dot.
     */
    public static void progressDot() {
        // Prints without a newline, so a series of dots stays on one line until the next
        // logProgress.
        if (progressStream != null)
            progressStream.print('.');
    }
}
