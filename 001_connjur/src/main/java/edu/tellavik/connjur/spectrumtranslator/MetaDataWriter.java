package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DataSet;

import java.io.IOException;

/**
 This interface is ment to represent the task of writing meta data to a destination, usually file.
 */
public interface MetaDataWriter {
    /** write the meta data

    @param dataSet the meta data
    @param layout description of the output layout

    */
    public void writeMetaData(DataSet dataSet, OutputLayoutDesc layout ) throws IOException, UnexpectedDataException;
}
