package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.UnexpectedDataException;

import java.io.File;
import java.util.HashMap;

/**
 * Holds the raw string values read from paramFile. The file is kept only to name it in error
 * messages.
 */
public class ParameterMap extends HashMap<String,String> {

	private static final long serialVersionUID = 1L;

	private File paramFile;

	public ParameterMap(File paramFile) {
		this.paramFile = paramFile;
	}

	public File getParamFile() {
		return paramFile;
	}

    /**
     * A missing key throws from getString. A present but unparsable value throws with that raw
     * value in the message.
     */
    public int getInt(String key) throws UnexpectedDataException {
        try { 
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            throw new UnexpectedDataException(key + " in the file " + paramFile
                + " has the invalid value of " + this.get(key));
        }
    }
	
    public float getFloat(String key) throws UnexpectedDataException {
        try { 
            return Float.parseFloat(getString(key));
        } catch (NumberFormatException e) {
            throw new UnexpectedDataException(key + " in the file " + paramFile
                + " has the invalid value of " + this.get(key));
        }
    }

    /**
     * A key that is present but maps to null returns null rather than throwing.
     */
    public String getString(String key) throws UnexpectedDataException {
        if (!containsKey(key)) {
            throw new UnexpectedDataException("file " + paramFile
                    + " does not contain a needed " + key + " line.");
        }
        return get(key);
    }

}
