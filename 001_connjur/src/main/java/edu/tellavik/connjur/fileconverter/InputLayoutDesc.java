package edu.tellavik.connjur.fileconverter;

/**
 * A descriptor for data in files.
 *
 * It holds objects relevant to describing to an NMR program how to validate and read a a file, and how to interpret the
 * data in the file
 */


public class  InputLayoutDesc extends LayoutDesc<InputFileDesc> {

    public InputLayoutDesc(int numberDimensions) {
        super(numberDimensions);
    }


    public String toString() {
        // Prints null for any field that has not been set yet.
        return "Layout descriptor : " + numberDimensions + " ; " + advancer + " "
                + getEndian() + " " + getFileDescriptors() + " ;";
    }

}
