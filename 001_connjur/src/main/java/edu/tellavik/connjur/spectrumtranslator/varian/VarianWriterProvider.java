/*
 * Registers the Varian writer under the same "varian" name as the reader. It creates a new
 * VarianWriter for each output specification and adds the procpar_template option to the base
 * options. It also declares that the output is a directory.
 */
package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.VendorFormat;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatWriter;

import java.io.IOException;
import java.util.Map;

public class VarianWriterProvider extends VendorFormat.ProviderAdapter implements VendorFormatWriter.Provider {
    private static final String PROCPAR_TEMPLATE_EX = "name of procpar file to use as template for generating output";

    @Override
    public String destinationName() {
        return VarianReader.NAME;
    }

    @Override
    public VendorFormatWriter createInstance(
            OutputSpecification outspec) throws IOException {
        // The writer's constructor throws IllegalArgumentException for multi-name or
        // non-big-endian specifications, so that check happens here at creation.
        return new VarianWriter(outspec);
    }

    @Override
    public Map<String, String> availableOptions() {
        Map<String, String> opts = super.availableOptions();
        opts.put(VarianWriter.PROCPAR_TEMPLATE, PROCPAR_TEMPLATE_EX);
        return opts;
    }

    @Override
    public boolean requiresDirectory() {
        return true;
    }

}
