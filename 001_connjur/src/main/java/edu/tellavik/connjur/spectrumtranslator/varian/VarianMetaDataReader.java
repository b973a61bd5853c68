package edu.tellavik.connjur.spectrumtranslator.varian;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.DataSetFactory;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.IndexAdvancer;
import edu.tellavik.connjur.spectrumtranslator.InputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.InputLayoutDesc;
import edu.tellavik.connjur.spectrumtranslator.MetaDataReader;
import edu.tellavik.connjur.spectrumtranslator.Ordering;
import edu.tellavik.connjur.spectrumtranslator.QuadratureAdvancer;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

/**
 * Reads the metadata of a Varian / Agilent data directory from its procpar file and the header of
 * its fid file. The values are big-endian; the direct dimension is complex and interleaved, the
 * FIDs of the indirect dimensions follow the procpar's array parameter.
 */
public class VarianMetaDataReader implements MetaDataReader {
    public static final String FID_NAME = "fid";

    private final File directory;
    private final String procparName;
    private ChannelAssign[] channelAssignments = ChannelAssign.defaultAssignments();
    private static final Logger lg = Logger.getLogger(VarianMetaDataReader.class);

    /**
     * @param directory data directory
     * @param procparName name of the procpar file in the directory
     */
    public VarianMetaDataReader(File directory, String procparName) throws IOException {
        if (!directory.isDirectory()) {
            throw new IOException(directory.getAbsolutePath() + " is not a directory");
        }
        this.directory = directory;
        this.procparName = procparName;
    }

    public void setChannelAssignments(ChannelAssign[] channelAssignments) {
        this.channelAssignments = channelAssignments;
    }

    /**
     * @return channel assigned to the 0-based dimension; channel d + 1 if none is
     */
    private int channel(int dimension) {
        for (ChannelAssign ca : channelAssignments) {
            if (ca.getDimension() == dimension) {
                return ca.getChannel();
            }
        }
        return dimension + 1;
    }

    /**
     * The name and spectral frequency of a dimension come from its channel; size, sweep width,
     * phases and reference (rfl, rfp) from the dimension's own parameters. The carrier is the ppm
     * of the spectrum centre: (sw / 2 - rfl + rfp) / sfrq.
     */
    @Override
    public DataPkg read(boolean metaDataOnly) throws IOException, UnexpectedDataException {
        VarianProcpar procpar = new VarianProcpar(new File(directory, procparName));
        int nDim = procpar.getDimcount();
        DimData[] dims = new DimData[nDim];
        for (int d = 0; d < nDim; d++) {
            int c = channel(d) - 1;
            DimData dd = new DimData();
            dd.setDimension(d);
            dd.setSize(procpar.getN(d));
            dd.setDataMode(procpar.getCollectionMode(d));
            dd.setDomain(AnalysisDomain.TIME);
            dd.setName(procpar.getDimensionName(c));
            float sf = procpar.getSpectralFrequency(c);
            float sw = procpar.getSW(d);
            dd.setSpectralFrequency(sf);
            dd.setSweepWidth(sw);
            float rfl = procpar.getReferencePeakPosition(d);
            float rfp = procpar.getReferencePeakFrequency(d);
            dd.setCarrierPPM((sw / 2 - rfl + rfp) / sf);
            dd.setZeroOrderPhase(procpar.getZeroOrderPhase(d));
            dd.setFirstOrderPhase(procpar.getFirstOrderPhase(d));
            if (lg.isInfoEnabled()) {
                lg.info("dimension " + d + " channel " + (c + 1) + " " + dd.getName() + " size " + dd.getSize());
            }
            dims[d] = dd;
        }
        DataPkg pkg = new DataPkg();
        pkg.dataSet = DataSetFactory.create(dims, metaDataOnly);
        pkg.layout = createLayout(procpar.getOrders(), pkg.dataSet);
        return pkg;
    }

    /**
     * The file header gives the storage type and the block size; each block's headers are
     * skipped. The advancer walks each FID interleaved, then the quadratures of the complex
     * indirect dimensions (sequence 0 fastest), then the indexes of the indirect dimensions
     * (dimension 1 fastest).
     */
    private InputLayoutDesc createLayout(Ordering[] orders, DataSet dataSet) throws IOException, UnexpectedDataException {
        int nDim = dataSet.getNumberAxes();
        File fid = new File(directory, FID_NAME);
        FidFileHeader header = FidFileHeader.read(fid);
        InputFileDesc fd = new InputFileDesc(fid, header.new Block());
        fd.setSkipSize(FidFileHeader.FILE_HEADER_SIZE);

        CoordinateAdvancer adv = AdvancerLibrary.interleaved(0, dataSet.getDataByDim(0).getSize(), AdvancerLibrary.createChain());
        for (int sequence = 0; sequence < nDim; sequence++) {
            for (int d = 1; d < nDim; d++) {
                if (orders[d] instanceof PhaseOrdering && ((PhaseOrdering) orders[d]).sequence() == sequence) {
                    adv = new QuadratureAdvancer(d, adv);
                }
            }
        }
        for (int d = 1; d < nDim; d++) {
            adv = new IndexAdvancer(d, dataSet.getDataByDim(d).getSize(), adv);
        }

        InputLayoutDesc layout = new InputLayoutDesc(nDim);
        layout.setDataType(header.getDataType());
        layout.setEndian(ByteOrder.BIG_ENDIAN);
        layout.setFileDescriptor(fd);
        layout.setAdvancer(adv);
        return layout;
    }
}
