package edu.tellavik.connjur.spectrumtranslator.bruker;

import java.io.File;

/**
 * Collects information needed for the layout of processed data files.
 */
public class ProcessedInputLayoutPackage extends AbstractInputLayoutPackage {
    /**
     * Directory that holds the processed data files (1r, 2rr, ...).
     */
    public File procDataDir;

    /**
     * Submatrix length (XDIM) of each dimension.
     */
    public int[] submatrixLengths;
}
