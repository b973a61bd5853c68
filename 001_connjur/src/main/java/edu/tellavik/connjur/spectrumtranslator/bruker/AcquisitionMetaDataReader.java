package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.IOException;

/**
 * Reads the metadata of raw acquisition data (fid or ser) from the acquisition status files of a
 * Bruker experiment directory.
 */
public class AcquisitionMetaDataReader extends AbstractMetaDataReader<AcquisitionInputLayoutGenerator, AcquisitionInputLayoutPackage> {

    /**
     * @param acqDataDir experiment directory holding acqus and the fid or ser file
     */
    public AcquisitionMetaDataReader(final File acqDataDir) {
        super(new AcquisitionInputLayoutGenerator(), acqDataDir, new AcquisitionInputLayoutPackage());
    }

    /**
     * Reads acqus, then the status file of each indirect dimension.
     */
    @Override
    protected void readMetaData() throws IOException, UnexpectedDataException {
        readDirectAcquParams();
        for (int dim = 2; dim <= numDim; dim++) {
            readIndirectAcquParams(dim);
        }
    }

    @Override
    protected AcquisitionInputLayoutPackage getLayoutPackage(final DataSet dataSet) {
        layoutPkg.dataSet = dataSet;
        layoutPkg.acqDataDir = acqDataDir;
        return layoutPkg;
    }
}
