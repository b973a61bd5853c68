package edu.tellavik.connjur.spectrumtranslator;

/**
 * A descriptor for data in files.
 *
 * It holds objects relevant to describing to an NMR program how to validate and read a a file, and how to interpret the
 * data in the file
 */


public class  InputLayoutDesc extends LayoutDesc<InputDesc> {

    public InputLayoutDesc(int numberDimensions) {
        super(numberDimensions);
    }


    public String toString() {
        // Prints null for any field that has not been set yet.
        return "Layout descriptor : " + numberDimensions + " ; " + advancer + " "
                + getEndian() + " " + getFileDescriptors() + " ;";
    }

}
