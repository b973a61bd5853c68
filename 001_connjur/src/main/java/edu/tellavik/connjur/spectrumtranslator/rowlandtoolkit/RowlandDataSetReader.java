package edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit;

import edu.tellavik.connjur.spectrumtranslator.BinaryDataReader;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatReaderTemplate;

import java.io.File;

/**
 * Reads a Rowland toolkit data file with the PAR file beside it
 * ({@link RowlandToolkitLayoutGenerator#genParName(String)}).
 */
public class RowlandDataSetReader extends VendorFormatReaderTemplate<RowlandToolkitMetaDataReader> {

    public RowlandDataSetReader() {
        super(null, new BinaryDataReader());
    }

    @Override
    public void setDataSource(File dataFile) {
        this.metaDataReader = new RowlandToolkitMetaDataReader(dataFile);
    }
}
