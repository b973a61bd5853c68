/*
 * Keeps a directory path setting and passes it to FileSystemLoader as a File, rejecting paths that
 * are not directories. setFilename and setDirectory behave the same way, and both ignore null or
 * empty strings.
 */
package edu.tellavik.connjur.wb.st;

import edu.tellavik.connjur.wb.annotation.ConfigEditor;
import edu.tellavik.connjur.wb.annotation.ConfigString;
import edu.tellavik.connjur.wb.annotation.EditorType;
import edu.tellavik.connjur.wb.annotation.Required;

import java.io.File;

/**
 * Base class of a File Loader that opens a directory. A File Loader that opens
 * a file extends FileSystemLoader instead.
 */
public abstract class DirectoryLoader extends FileSystemLoader {

	@ConfigEditor(EditorType.DIRECTORY_OPEN)
	@ConfigString
	@Required
	private String directory;

	public void setFilename(String filename) {
		if (filename == null || filename.length() == 0) {
			return;
		}
		this.directory = filename;
		setFile(new File(filename));
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		if (directory == null || directory.length() == 0) {
			return;
		}
		this.directory = directory;
		setFile(new File(directory));
	}

	@Override
	public void setFile(File input) {
		super.setFile(input);
		// The parent setFile runs first, and the directory string is already updated, so both stay
		// set to the rejected path when this throws.
		if (!input.isDirectory()) {
			throw new IllegalArgumentException("File  " + input.getAbsolutePath() + " is not a directory");
		}
	}
}
