package edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;

import java.io.File;
import java.nio.ByteOrder;

/**
 * Lays out a Rowland toolkit data file: one file of floats, real and imaginary numbers of each
 * complex point side by side. The PAR file beside it ({@link #genParName(String)}) is left out of
 * the layout, as the metadata writer writes it before the data file is opened.
 */
public class RowlandToolkitLayoutGenerator implements OutputLayoutGenerator {

    private static final String DATA_EXTENSION = ".sec";
    private static final String PAR_EXTENSION = ".par";

    private final OutputSpecification outspec;
    private int[] dimSequence;

    public RowlandToolkitLayoutGenerator(OutputSpecification spec) {
        this.outspec = spec;
    }

    /**
     * @param dataFileName name of a data file
     * @return name of its PAR file: the .sec extension replaced by .par, or .par appended
     */
    public static String genParName(String dataFileName) {
        if (dataFileName.endsWith(DATA_EXTENSION)) {
            return dataFileName.substring(0, dataFileName.length() - DATA_EXTENSION.length()) + PAR_EXTENSION;
        }
        return dataFileName + PAR_EXTENSION;
    }

    @Override
    public void setDimSequence(int[] sequence) {
        this.dimSequence = sequence;
    }

    @Override
    public OutputLayoutDesc generateLayout(DataSet dataSet) {
        if (!outspec.isSingleName()) {
            throw new IllegalArgumentException("Rowland toolkit output requires a single file name; pattern "
                    + outspec.getPattern() + " specified");
        }
        int nDim = dataSet.getNumberAxes();
        OutputLayoutDesc layout = new OutputLayoutDesc(nDim);
        if (dimSequence != null) {
            layout.setDimSequence(dimSequence);
        }
        int[] dimSeq = layout.getDimSequence();

        // the first axis varies fastest
        CoordinateAdvancer adv = AdvancerLibrary.createChain();
        int blockSize = NumericStorageType.IEEE_FLOAT32.NBYTES;
        for (int axis = 0; axis < nDim; axis++) {
            DimInfo di = dataSet.getDataByDim(dimSeq[axis]);
            if (di.getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                adv = AdvancerLibrary.interleaved(dimSeq[axis], di.getSize(), adv);
            } else {
                adv = AdvancerLibrary.real(dimSeq[axis], di.getSize(), adv);
            }
            blockSize *= di.getTotalPoints();
        }
        layout.setAdvancer(adv);

        File dataFile = new File(outspec.getName());
        layout.setFileDescriptor(new OutputFileDesc(dataFile, blockSize));
        layout.setEndian(outspec.isEndianSet() ? outspec.getByteOrder() : ByteOrder.nativeOrder());
        layout.setDataType(NumericStorageType.IEEE_FLOAT32);
        return layout;
    }
}
