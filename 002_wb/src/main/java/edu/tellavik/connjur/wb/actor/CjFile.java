package edu.tellavik.connjur.wb.actor;

import java.io.File;
import java.io.IOException;

/**
 * Makes the temporary files handed to outside programs; they are deleted when the program exits.
 */
public class CjFile {

    private static final CjFile instance = new CjFile();

    private CjFile() {
    }

    public static CjFile get() {
        return instance;
    }

    /**
     * @param prefix start of the name, at least three characters
     * @param suffix end of the name; a dot is put before it if it has none
     * @param dir directory to create the file in
     * @return a new empty file
     */
    public File tempfile(String prefix, String suffix, File dir) throws IOException {
        if (suffix != null && !suffix.startsWith(".")) {
            suffix = "." + suffix;
        }
        File f = File.createTempFile(prefix, suffix, dir);
        f.deleteOnExit();
        return f;
    }
}
