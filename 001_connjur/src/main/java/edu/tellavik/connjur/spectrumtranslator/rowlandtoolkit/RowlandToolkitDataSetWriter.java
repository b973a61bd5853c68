package edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit;

import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatWriterTemplate;

/**
 * Writes a data set as a Rowland toolkit data file (.sec) with its PAR file (.par) beside it.
 */
public class RowlandToolkitDataSetWriter
        extends VendorFormatWriterTemplate<RowlandToolkitMetaDataWriter, RowlandToolkitLayoutGenerator> {

    /**
     * @param spec single name of the data file
     */
    public RowlandToolkitDataSetWriter(OutputSpecification spec) {
        super(new RowlandToolkitMetaDataWriter(), new RowlandToolkitLayoutGenerator(spec));
    }
}
