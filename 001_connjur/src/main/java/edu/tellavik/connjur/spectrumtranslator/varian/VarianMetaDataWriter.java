package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.MetaDataWriter;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes the procpar file named by the layout's parameter file. Building the procpar also sets the
 * layout's advancer, so this runs before the values are written.
 */
public class VarianMetaDataWriter implements MetaDataWriter {
    /**
     * procpar whose parameters are copied unless the data set gives them; null for none
     */
    private String templateFileName;

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    @Override
    public void writeMetaData(DataSet dataSet, OutputLayoutDesc layout) throws IOException, UnexpectedDataException {
        File template = templateFileName != null ? new File(templateFileName) : null;
        VarianProcpar procpar = new VarianProcpar(dataSet, layout, template);
        BufferedWriter writer = new BufferedWriter(new FileWriter(layout.getParameterFile()));
        try {
            procpar.write(writer);
        } finally {
            writer.close();
        }
    }
}
