package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.MetaDataWriter;
import edu.tellavik.connjur.spectrumtranslator.OutputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes the NMRPipe header: it becomes the header of every output file, or is written once ahead
 * of a stream.
 */
public class NMRPipeMetaDataWriter implements MetaDataWriter {

    /**
     * Labels given by the user, one character per dimension; null to use the dimension names.
     */
    private String headerDimensionLabels;

    /**
     * @param labels one character per dimension, in dimension order, e.g. "231"
     */
    public void setHeaderDimensionLabels(String labels) {
        this.headerDimensionLabels = labels;
    }

    @Override
    public void writeMetaData(DataSet dataSet, OutputLayoutDesc layout) {
        byte[] header = createHeader(dataSet, layout);
        for (OutputFileDesc fd : layout.getFileDescriptors()) {
            fd.setHeader(header);
        }
    }

    /**
     * @param dataSet data set to describe
     * @param layout its output layout: axis order and byte order
     * @return the 2048 header bytes
     */
    public byte[] createHeader(DataSet dataSet, OutputLayoutDesc layout) {
        int nDim = dataSet.getNumberAxes();
        int[] dimSeq = layout.getDimSequence();
        float[] h = new float[NMRPipeConstants.HEADER_FLOATS];
        ByteBuffer bb = ByteBuffer.allocate(NMRPipeConstants.HEADER_BYTES).order(layout.getEndian());

        h[NMRPipeConstants.FLTFORMAT] = NMRPipeConstants.FLTFORMAT_IEEE;
        h[NMRPipeConstants.FLTORDER] = NMRPipeConstants.ORDER_CONSTANT;
        h[NMRPipeConstants.DIMCOUNT] = nDim;

        // axes in use take the codes of their dimensions, the others the unused codes in turn
        boolean[] codeUsed = new boolean[NMRPipeConstants.DIMORDERS.length + 1];
        for (int axis = 0; axis < nDim; axis++) {
            int code = NMRPipeConstants.connjurToPipe(dimSeq[axis]);
            h[NMRPipeConstants.DIMORDERS[axis]] = code;
            codeUsed[code] = true;
        }
        int code = 1;
        for (int axis = nDim; axis < NMRPipeConstants.DIMORDERS.length; axis++) {
            while (codeUsed[code]) {
                code++;
            }
            h[NMRPipeConstants.DIMORDERS[axis]] = code++;
        }

        boolean allReal = true;
        String[] labels = new String[nDim];
        for (int d = 0; d < nDim; d++) {
            DimInfo di = dataSet.getDataByDim(d);
            int pipeIndex = NMRPipeConstants.connjurToPipe(d) - 1;
            ExperimentalCollectionMode mode = di.getDataMode();
            allReal &= mode == ExperimentalCollectionMode.REAL;
            h[NMRPipeConstants.DIMTYPES[pipeIndex]] = NMRPipeConstants.DataModeFlag.getByDataMode(mode).value;
            h[NMRPipeConstants.DIMSW[pipeIndex]] = di.getSweepWidth();
            h[NMRPipeConstants.DIMOBS[pipeIndex]] = di.getSpectralFrequency();
            h[NMRPipeConstants.DIMCAR[pipeIndex]] = di.getCarrierPPM();
            h[NMRPipeConstants.DIMP0[pipeIndex]] = di.getZeroOrderPhase();
            h[NMRPipeConstants.DIMP1[pipeIndex]] = di.getFirstOrderPhase();
            h[NMRPipeConstants.DIMFTFLAG[pipeIndex]] = NMRPipeConstants.domainToFlag(di.getAnalysisDomain());
            h[NMRPipeConstants.DIMQSIGN[pipeIndex]] = new QSign(di).getValue(mode);

            labels[d] = di.getName();
            if (headerDimensionLabels != null && d < headerDimensionLabels.length()) {
                labels[d] = headerDimensionLabels.substring(d, d + 1);
            }
        }
        h[NMRPipeConstants.QUADFLAG] = allReal ? NMRPipeConstants.DataModeFlag.REAL.value
                : NMRPipeConstants.DataModeFlag.COMPLEX.value;

        // axis X counts points, axis Y rows (a complex point takes two), axes Z and A numbers
        DimInfo x = dataSet.getDataByDim(dimSeq[0]);
        h[NMRPipeConstants.DIMSIZES[0]] = x.getSize();
        h[NMRPipeConstants.DIMSIZES[1]] = 1;
        NMRPipeConstants.PlaneType planeType = NMRPipeConstants.PlaneType.FD_MAGNITUDE;
        for (int axis = 1; axis < nDim; axis++) {
            DimInfo di = dataSet.getDataByDim(dimSeq[axis]);
            h[NMRPipeConstants.DIMSIZES[axis]] = di.getTotalPoints();
            if (axis == 1 && di.getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                planeType = NMRPipeConstants.PlaneType.FD_STATES;
            }
        }
        h[NMRPipeConstants.PLANE_TYPE] = planeType.value;

        for (int i = 0; i < h.length; i++) {
            bb.putFloat(4 * i, h[i]);
        }
        for (int d = 0; d < nDim; d++) {
            int pipeIndex = NMRPipeConstants.connjurToPipe(d) - 1;
            putString(bb, NMRPipeConstants.DIMLABELS_BYTES[pipeIndex], NMRPipeConstants.LABEL_LENGTH, labels[d]);
        }
        putString(bb, 4 * NMRPipeConstants.COMMENT, NMRPipeConstants.COMMENT_LENGTH, dataSet.getComment());
        return bb.array();
    }

    /**
     * Put text, cut to the field length, at a byte position; the rest of the field stays zero.
     */
    private static void putString(ByteBuffer bb, int position, int length, String text) {
        if (text == null) {
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length && i < length; i++) {
            bb.put(position + i, bytes[i]);
        }
    }
}
