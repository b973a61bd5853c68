package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;

import java.io.File;

/**
 * This class extends OutputLayoutDesc by including the two file directories
 * needed by BrukerMetaDataWriters: one for the acquisition parameters and one
 * for the processing parameters.
 */
public class BrukerOutputLayoutDesc extends OutputLayoutDesc {
	/**
	 * Both directories stay null until their setters are called, and
	 * BrukerMetaDataWriter.writeMetaData reads both.
	 */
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
