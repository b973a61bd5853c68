/*
 * Reads a Varian data directory: a BinaryDataReader handles the data, and a VarianMetaDataReader
 * built on the directory's "procpar" file supplies the metadata. Channel assignments are kept here
 * and pushed into the metadata reader whenever one exists, so they can be set before or after
 * setDataSource. Provider registers the format as "varian" and advertises the channel-assignment
 * option.
 */
package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.spectrumtranslator.BinaryDataReader;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.VendorFormat;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatReader;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatReaderTemplate;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class VarianReader extends VendorFormatReaderTemplate<VarianMetaDataReader>{

    /**
     * The writer provider also uses this name as its destination, so both directions share one
     * format name.
     */
    public static String NAME = "varian";
    public static final String CHANNEL_ASSIGN = "assignchannel";
    /**
     * Defaults are used until setOptions or setChannelAssignments supplies a list.
     */
    private ChannelAssign [] channelAssignments = ChannelAssign.defaultAssignments();
    private static Logger lg = Logger.getLogger(VarianReader.class);

    public VarianReader() {
        // No metadata reader exists until setDataSource creates one.
        super(null, new BinaryDataReader());
    }

    public void setDataSource(File sourceFile) throws IOException {
        // The source is the directory, and the metadata reader is told to use its "procpar" file.
        metaDataReader = new VarianMetaDataReader(sourceFile, "procpar");
        metaDataReader.setChannelAssignments(channelAssignments);
    }

    /**
     * @param channelAssignments channel of each dimension; dimensions without one keep the
     * default channel
     */
    public void setChannelAssignments(ChannelAssign[] channelAssignments) {
        this.channelAssignments = channelAssignments;
        if (this.metaDataReader != null) {
            metaDataReader.setChannelAssignments(channelAssignments);
        }
    }

    @Override
    public void setOptions(Map<String, String[]> options) {
        if (options.containsKey(CHANNEL_ASSIGN)) {
            final String [] optArray = options.get(CHANNEL_ASSIGN);
            // Replaces the current assignments wholesale; each value follows the "1@2" form shown
            // in the option help.
            channelAssignments = ChannelAssign.parseSpecifications(optArray);
            if (lg.isInfoEnabled()) {
                lg.info(CodeUtil.prettyPrint(optArray));
            }
        }
        if (this.metaDataReader != null) {
            metaDataReader.setChannelAssignments(channelAssignments);
        }
    }

    public static class Provider extends VendorFormat.ProviderAdapter implements VendorFormatReader.Provider {
        private static final String CHANNEL_ASSIGN_EX = "assign varian channel to dimension (e.g. 1@2 assigns channel 1 to dimension 2)";
        @Override
        public String sourceName() {
            return NAME;
        }

        @Override
        public VendorFormatReader createInstance() {
            return new VarianReader();
        }

        /**
         * Input is a directory rather than a single file.
         */
        public boolean requiresDirectory(){
            return true;
        }

        @Override
        public Map<String, String> availableOptions() {
            Map<String, String> map = super.availableOptions();
            map.put(CHANNEL_ASSIGN, CHANNEL_ASSIGN_EX);
            return map;
        }

    }

}
