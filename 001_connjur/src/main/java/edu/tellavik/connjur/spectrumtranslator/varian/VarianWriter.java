/*
 * Writes Varian output as a directory named by the output specification, holding a binary "fid"
 * file and a "procpar" file. The constructor rejects multi-name and non-big-endian specifications,
 * forces big-endian order, creates the directory and gives the layout generator both file paths.
 * The procpar_template option passes a template file name to the metadata writer.
 */
package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatWriterTemplate;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Map;

public class VarianWriter extends VendorFormatWriterTemplate<VarianMetaDataWriter, VarianOutputLayoutGenerator>{
    public static final String DEFAULT_PROCPAR_NAME = "procpar";
    public static final String DEFAULT_FID_NAME = "fid";
    public static final String PROCPAR_TEMPLATE = "procpar_template";
    private File parentDirectory;

    public VarianWriter(OutputSpecification outspec) throws IOException {
        super( new VarianMetaDataWriter(), new VarianOutputLayoutGenerator(outspec.getNumericStorageType()));
        if (!outspec.isSingleName()) throw new IllegalArgumentException("varian writer only supports single filename");
        if (outspec.isEndianSet() && outspec.getByteOrder() != ByteOrder.BIG_ENDIAN) {
            throw new IllegalArgumentException("varian writer only supports big endian data");
        }
        // Set even when no byte order was requested, so the output is always big-endian.
        outspec.setByteOrder(ByteOrder.BIG_ENDIAN);

        //directory in which the "fid" and "procpar" files will be found
        parentDirectory = new File(outspec.getName());
        if (! parentDirectory.exists()) {
            // mkdirs also creates any missing parent directories.
            parentDirectory.mkdirs();
        }
        assert parentDirectory.isDirectory();
        final String binaryName = parentDirectory.getAbsolutePath() + "/" + DEFAULT_FID_NAME;
        outputLayoutGenerator.setBinaryFidFile(new File(binaryName));
        setProcparName(DEFAULT_PROCPAR_NAME);
    }

    @Override
    public void setOptions(Map<String, String[]> options) {
        if (options.containsKey(PROCPAR_TEMPLATE)) {
            // Only the first value given for the option is used.
            final String templateName = options.get(PROCPAR_TEMPLATE)[0];
            setTemplateName(templateName);
        }
    }

    private void setTemplateName(String templateName) {
        metaDataWriter.setTemplateFileName(templateName);
    }

    /**
     * An absolute name is used as given; a relative name is resolved inside the output directory.
     */
    private void setProcparName(String name) {
        File file = new File(name);
        if (file.isAbsolute()) {
            outputLayoutGenerator.setProcparFile(file);
        } else {
            //this is the default case, where we just put the procpar file in the same directory as the fid file
            final String procparName = parentDirectory.getAbsolutePath() + "/" + name;
            outputLayoutGenerator.setProcparFile(new File(procparName));

        }
    }
}
