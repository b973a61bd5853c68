package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;
import java.io.InputStream;

/**
 * this interface allows the program to handle input files where chunks of data to skip periodically
 * (under blocked nucleus, this would be tracesHeaders)
 */
public interface InputBlock{

    /**
     * @return number of bytes in the block, not including header or footer
     */
    public int getDataSize();

    /**
     * called to advance the input block's header
     * 
     * @param infile the input file should be pointing to the next byte after the header
     * when this method has called
     */
    public void readHeader(InputStream infile) throws IOException;

    /**
     * called to advance the input block's footer
     *
     * @param infile the input file should be pointing to the next byte after the footer
     * when this method has called
     */
    public void readFooter(InputStream infile) throws IOException;


}
