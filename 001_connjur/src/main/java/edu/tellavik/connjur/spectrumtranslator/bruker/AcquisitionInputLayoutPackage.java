package edu.tellavik.connjur.spectrumtranslator.bruker;

import java.io.File;

/**
 * Collects information needed for input layout package
 *
 */
public class AcquisitionInputLayoutPackage extends AbstractInputLayoutPackage {
    /**
     * Directory that holds the acquisition data file opened by the generator.
     */
    public File acqDataDir;

}
