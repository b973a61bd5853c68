/*
 * Adds the two Bruker target directories to the generic output layout: the acquisition directory
 * that receives the acqu files and the processing directory that receives the proc files and the
 * title. Both stay null until they are set.
 */
package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.OutputLayoutDesc;

import java.io.File;

public class BrukerOutputLayoutDesc extends OutputLayoutDesc {
    private File procDataDir;
    private File acqDataDir;

    public BrukerOutputLayoutDesc(int numberDimensions) {
        super(numberDimensions);
    }

    public File getPDataDir() {
        return procDataDir;
    }

    public void setPDataDir(File pDataDir) {
        this.procDataDir = pDataDir;
    }

    public File getAcqDataDir() {
        return acqDataDir;
    }

    public void setAcqDataDir(File acqDataDir) {
        this.acqDataDir = acqDataDir;
    }
}
