package edu.tellavik.connjur.wb.context;

import java.io.File;

/**
 * What a display actor is told about the reconstruction it belongs to.
 */
public interface InfoContext {

    /**
     * @return a name for the reconstruction, usable in file names once non-word characters are
     *         replaced
     */
    String reconstructionIdentifier();

    /**
     * Delete the file once the current run has finished.
     */
    void deleteAfterRun(File file);
}
