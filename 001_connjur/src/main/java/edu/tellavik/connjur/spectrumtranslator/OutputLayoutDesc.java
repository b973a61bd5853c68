package edu.tellavik.connjur.spectrumtranslator;

import java.io.File;

/**
 * A descriptor for writing data to files: the files, their byte order and storage type, and the
 * advancer that gives the order in which the data set's values are written.
 */
public class OutputLayoutDesc extends LayoutDesc<OutputFileDesc> {

	/** parameter file written beside the data files, or null */
	private File parameterFile;

	/** whether existing files may be replaced */
	private boolean overwrite;

	public OutputLayoutDesc(int numberDimensions) {
		super(numberDimensions);
	}

	public File getParameterFile() {
		return parameterFile;
	}

	public void setParameterFile(File parameterFile) {
		this.parameterFile = parameterFile;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	/**
	 * Refuse to replace files: unless overwrite is set, no data file and no parameter file may
	 * exist yet.
	 *
	 * @throws Utilities.FileAlreadyExistsException naming the first file that exists
	 */
	public void checkOverwrite() throws Utilities.FileAlreadyExistsException {
		if (overwrite)
			return;
		if (fileDescriptors != null) {
			for (OutputFileDesc fd : fileDescriptors) {
				if (fd.getFilepath().exists())
					throw new Utilities.FileAlreadyExistsException("Output file " + fd.getFilepath().getAbsolutePath()
							+ " already exists");
			}
		}
		if (parameterFile != null && parameterFile.exists())
			throw new Utilities.FileAlreadyExistsException("Parameter file " + parameterFile.getAbsolutePath()
					+ " already exists");
	}

	public String toString() {
		return "Output layout descriptor : " + numberDimensions + " ; " + advancer + " " + getEndian() + " "
				+ getFileDescriptors() + " ;";
	}
}
