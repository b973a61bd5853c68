package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutGenerator;

import java.io.File;
import java.nio.ByteOrder;

/**
 * Lays out a big-endian fid file: a file header, then one block (block header and one FID of the
 * first written dimension) per FID. The advancer is set later by the VarianProcpar that
 * VarianMetaDataWriter builds.
 */
public class VarianOutputLayoutGenerator implements OutputLayoutGenerator {
    private final NumericStorageType dataType;
    private File binaryFidFile;
    private File procparFile;
    private int[] dimSequence;

    public VarianOutputLayoutGenerator(NumericStorageType dataType) {
        this.dataType = dataType;
    }

    public void setBinaryFidFile(File binaryFidFile) {
        this.binaryFidFile = binaryFidFile;
    }

    public void setProcparFile(File procparFile) {
        this.procparFile = procparFile;
    }

    @Override
    public void setDimSequence(int[] sequence) {
        this.dimSequence = sequence;
    }

    /**
     * One FID holds the numbers of the first written dimension; there is one FID for each number
     * of the other dimensions.
     */
    @Override
    public OutputLayoutDesc generateLayout(DataSet dataSet) {
        int nDim = dataSet.getNumberAxes();
        OutputLayoutDesc layout = new OutputLayoutDesc(nDim);
        if (dimSequence != null) {
            layout.setDimSequence(dimSequence);
        }
        int[] sequence = layout.getDimSequence();
        int np = dataSet.getDataByDim(sequence[0]).getTotalPoints();
        int nblocks = 1;
        for (int i = 1; i < nDim; i++) {
            nblocks *= dataSet.getDataByDim(sequence[i]).getTotalPoints();
        }
        FidFileHeader header = new FidFileHeader(nblocks, np, dataType);
        OutputFileDesc fd = new OutputFileDesc(binaryFidFile, header.new Block());
        fd.setHeader(header.toBytes());
        layout.setFileDescriptor(fd);
        layout.setParameterFile(procparFile);
        layout.setDataType(dataType);
        layout.setEndian(ByteOrder.BIG_ENDIAN);
        return layout;
    }
}
