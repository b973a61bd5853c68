package edu.tellavik.connjur.spectrumtranslator;

import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * an OutputBlock represents a block or otherwise managed binary data in an output stream
 */

public interface OutputBlock {

    /** return the number of bytes in the block.
     * (put another way, the number of PUT operations that take data from the DataSet
     * before writeFooter is called
     */
    public int getDataSize();


    /**
     * Called before each block's data, including the first block when the file opens.
     */
    public void writeHeader(BufferedOutputStream output) throws IOException;

    public void writeFooter(BufferedOutputStream output) throws IOException ;


    /**
     * false after a footer means the file holds no more blocks, and the stream then closes it.
     */
    public boolean hasMoreData();
}
