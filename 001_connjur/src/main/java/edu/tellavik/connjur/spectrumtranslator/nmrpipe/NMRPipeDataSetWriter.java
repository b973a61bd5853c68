/*
 * Writes a data set as NMRPipe output. The provider offers one option, the dimension labels
 * string, which setOptions hands to the metadata writer. setDimSequence passes an axis order on to
 * the layout generator. Both must be called before write to take effect. write asks the generator
 * for a layout, emits the header built from it, then walks every coordinate with the layout's
 * advancer, writing each value as a float.
 */
package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.EndianAwareDataOutputStream;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.VendorFormat;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatWriter;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatWriterTemplate;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class NMRPipeDataSetWriter extends VendorFormatWriterTemplate<NMRPipeMetaDataWriter, NMRPipeLayoutGenerator> {

    public static String DIMENSION_LABELS = "dimensionlabels";
    public static String DIMENSION_LABELS_EX = "Specify string of dimension labels to be written into NMRPipe output header. e.g. \"231\"";
    public static class Provider  extends VendorFormat.ProviderAdapter implements VendorFormatWriter.Provider {
        public String destinationName() {
            return NMRPipeDataSetReader.NAME;
        }
        /**
         * @inheritdoc
         */
        @Override
        public Map<String, String>  availableOptions() {
            Map<String, String> m = new HashMap<String, String> (3);
            m.put(DIMENSION_LABELS, DIMENSION_LABELS_EX);
            return m;
        }
        public VendorFormatWriter createInstance(OutputSpecification outspec) {
            return new NMRPipeDataSetWriter(outspec);
        }
        public boolean requiresDirectory() {
            return false;
        }
    }

    /**
     * @param spec output files; null for a writer that writes streams only
     */
    public NMRPipeDataSetWriter(OutputSpecification spec) {
        // The same spec goes to the layout generator, which takes file names and byte order from
        // it; the metadata writer gets none.
        super(new NMRPipeMetaDataWriter(), new NMRPipeLayoutGenerator(spec));
    }
    @Override
    public void setDimSequence(int[] sequence) {
        this.outputLayoutGenerator.setDimSequence(sequence);
    }

    /**
     * Write the data set as an NMRPipe stream, as nmrPipe reads it on standard input: the header
     * once, then all the data. The stream is flushed, not closed.
     */
    public void write(final DataSet dataSet, OutputStream stream) throws IOException {
        OutputLayoutDesc layout = this.outputLayoutGenerator.generateLayout(dataSet);
        OutputStream out = new BufferedOutputStream(stream);
        out.write(this.metaDataWriter.createHeader(dataSet, layout));
        // The header goes straight into the buffer before this wrapper exists, so it always
        // precedes the data; values use the layout's byte order, big-endian unless the spec gives
        // another.
        final EndianAwareDataOutputStream dataOut = new EndianAwareDataOutputStream(out, layout.getEndian());
        layout.getAdvancer().advance(new CoordinatesUser() {
            @Override
            public void apply(DataSetCoordinates coords) throws IOException {
                // The data set is positioned at each coordinate first, so getIndexedValue returns
                // that point's value.
                dataSet.set(coords);
                dataOut.writeFloat(dataSet.getIndexedValue());
            }
        }, new DataSetCoordinates(dataSet));
        // Flushing pushes the buffered header and values into the caller's stream, which is left
        // open for the caller.
        dataOut.flush();
    }

    @Override
    public void setOptions(Map<String, String[]> options) {
        if (options.containsKey(DIMENSION_LABELS)) {
            // Only the first value given for the option is used.
            String dimensionLabels = options.get(DIMENSION_LABELS)[0];
            this.metaDataWriter.setHeaderDimensionLabels(dimensionLabels);
        }
    }
}
