/*
 * Adds typed getters over a string map that belongs to one Bruker parameter file. Each getter
 * first requires the key, so a missing key throws UnexpectedDataException naming the file. getInt
 * and getFloat turn a parse failure into the same exception type, carrying the key, the file and
 * the raw value.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;

/**
 * Holds the raw string values read from, or to be written to, paramFile. The file also names it
 * in error messages.
 */
public class ParameterFileMap extends ParameterMap {

	private static final long serialVersionUID = 1L;

	private File paramFile;

	public ParameterFileMap(File paramFile) {
		this.paramFile = paramFile;
	}

	public File getParamFile() {
		return paramFile;
	}

    public int getInt(String key) throws UnexpectedDataException {
        try { 
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            throw new UnexpectedDataException(key + " in the file " + paramFile
                + " has the invalid value of " + this.get(key));
        }
    }
	
    /**
     * Float.parseFloat accepts forms such as "1e3", " 2.5 " with surrounding blanks, and "NaN",
     * while Integer.parseInt in getInt rejects blanks and any decimal point.
     */
    public float getFloat(String key) throws UnexpectedDataException {
        try { 
            return Float.parseFloat(getString(key));
        } catch (NumberFormatException e) {
            throw new UnexpectedDataException(key + " in the file " + paramFile
                + " has the invalid value of " + this.get(key));
        }
    }

    /**
     * A key mapped to null counts as present, so getString returns null, and getInt then reports
     * that key as having an invalid value.
     */
    public String getString(String key) throws UnexpectedDataException {
        if (!containsKey(key)) {
            throw new UnexpectedDataException("file " + paramFile
                    + " does not contain a needed " + key + " line.");
        }
        return get(key);
    }

}
