package edu.tellavik.connjur.spectrumtranslator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * static methods to help with java File objects
 */
public class FileUtilities {
    static Logger lg = Logger.getLogger(FileUtilities.class);

    /** tests if we are to create parent directories, create if need be, and return the filepath back
  *
  * If the parent directory exists and is a directory proceeds without doing anymore work
  * if the parent directory exists and is not a directory an error is thrown
  * if the parent directory does not exist it is is created (along with any needed parents)
  *
  * @param fullPath the path of the file, contains the parent directory
  *
  * @return input parameter returned
  *
  * @throws java.io.IOException thrown directory  does not exist and cannot be created,  directory exists but is not a directory
  */

 static public File createParentDirectory(File fullPath) throws IOException {

        if (lg.isInfoEnabled()) lg.info("input  file path " + fullPath);

        // getParentFile returns null for a bare name such as "data.bin", which has no directory
        // part.
        File p =  fullPath.getParentFile() ;

        if (p == null) {
            // no parent, no need to create anything
            return fullPath;
        }

        if (!p.exists()) {
            // mkdirs also creates any missing ancestors. A false result is reported as an
            // IOException that names the directory.
            if (!p.mkdirs()) throw new IOException("Unable to create directory \"" + p + "\"");
        } else if (!p.isDirectory()) {
            throw new IOException("\"" + p + "\" exists but is not directory") ;
        }

        // The same File is returned so the call can be nested, as in new
        // FileOutputStream(createParentDirectory(f)).
        return  fullPath;
    }

}
