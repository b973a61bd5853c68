package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.BinaryDataReader;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.MetaDataReader;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatReaderTemplate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

/**
 * Reads an NMRPipe file (1D or 2D) or an NMRPipe stream into a data set.
 */
public class NMRPipeDataSetReader extends VendorFormatReaderTemplate<NMRPipeMetaDataReader> {

    public static final String NAME = "nmrpipe";

    public NMRPipeDataSetReader() {
        super(null, new BinaryDataReader());
    }

    @Override
    public void setDataSource(File source) {
        this.metaDataReader = new NMRPipeMetaDataReader(Collections.singletonList(source));
    }

    /**
     * Read an NMRPipe stream, as nmrPipe writes it on standard output: one header, then all the
     * data. The stream is not closed.
     *
     * @param dataControl {@link DataControl#ONLY_METADATA} to read the header only
     */
    public SwDataSet readStream(InputStream in, DataControl dataControl) throws IOException {
        final NMRPipeMetaDataReader reader = new NMRPipeMetaDataReader(in);
        MetaDataReader.DataPkg pkg = reader.read(dataControl.isSet(DataControl.ONLY_METADATA));
        final DataSet dataSet = pkg.dataSet;
        if (!dataControl.isSet(DataControl.ONLY_METADATA)) {
            pkg.layout.getAdvancer().advance(new CoordinatesUser() {
                @Override
                public void apply(DataSetCoordinates coords) throws IOException {
                    float value = reader.instream.readFloat();
                    dataSet.set(coords);
                    dataSet.setIndexedValue(value);
                }
            }, new DataSetCoordinates(dataSet));
        }
        return (SwDataSet) dataSet;
    }
}
