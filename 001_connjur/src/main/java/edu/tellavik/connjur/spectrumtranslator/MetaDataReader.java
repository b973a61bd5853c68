package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

import java.io.IOException;

/**
 This is the interface for objects that read meta data from a source (usually file) and create
 a DataSet and a layout description ({@link InputLayoutDesc}, at least partially).
 */

public interface MetaDataReader {

    /**
     * this is the main method of this interface
     * it gets the meta data and creates the data/layout objects
     *
     * @param metaDataOnly true if the data set is to describe the data only, without holding values
     */
    public DataPkg read(boolean metaDataOnly) throws IOException, UnexpectedDataException;

    /**
     * use this class to return values from read method
     */
    public static class DataPkg {
        /** an object that describes how data in files is stored */
        public InputLayoutDesc layout;

        /** a description of data that is kept in memory */
        public DataSet dataSet;
    }
}
