package edu.tellavik.connjur.spectrumtranslator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * descriptor for an input (multiple) file. mirrors {@link OutputFileDesc}
 */

public class InputFileDesc implements InputDesc {
    /** input file */
    private File filepath;

    /** number of bytes to advance the input file before beginning to read() values from it */
    private int skipSize;

    /** how this input file is broken up into blocks */
    private InputBlock inputBlock;



    /** simple constructor
     *
     * @param input input file represented by this object
     * @param inputSize how many bytes of the file represent numeric data
     *
     * @see #setFilepath
     */
    public InputFileDesc(File input,   int inputSize) {
        // This constructor does not check the file; only setFilepath rejects directories and
        // missing paths. skipSize starts at 0.
        this.filepath = input;
        // A DefaultBlock has no header or footer, so reading runs straight through. The block
        // count just resets every inputSize bytes.
        this.inputBlock = new DefaultBlock(inputSize) ;

    }


    public InputFileDesc(File input, InputBlock inputBlock) {
        this.filepath  = input ;
        this.inputBlock = inputBlock;

    }

    public File getFilepath() {
        return filepath;
    }

    /** the file must exist and must not be a directory
     */
    public void setFilepath(File filepath) throws IOException {
        // The directory check runs first, so a directory gives IllegalArgumentException and a
        // missing path gives IOException. The field is left unchanged in either case.
        if (filepath.isDirectory()) throw new IllegalArgumentException("Input Layout Descriptor" +
                " recieved a directory as file path " + filepath.getAbsolutePath());
        if (!filepath.exists()) throw new IOException("File not found " + filepath.getAbsolutePath());

        this.filepath = filepath;
    }


    public InputBlock getBlock() {
        return inputBlock;
    }



    public int getSkipSize() {
        return skipSize;
    }

    public void setSkipSize(int skipSize) {
        this.skipSize = skipSize;
    }

    public String toString() {
         return "InputFileDesc : " + getSkipSize() + " " + getFilepath().getAbsolutePath() ;
    }



   private static class DefaultBlock implements InputBlock {
        /** number of bytes of data that are in each block */
        private int dataSize;

        public DefaultBlock(int dataSize) {
            this.dataSize = dataSize;
        }


        /**{@inheritDoc}
         */
        public int getDataSize() {
            return  dataSize;
        }

        /** does nada, nothing.
         */
        public void readFooter(InputStream input) {
            // do nothing
        }

        /** does nada, nothing.
         */
        public void readHeader(InputStream input) {
             // do nothing
        }
    }
}
