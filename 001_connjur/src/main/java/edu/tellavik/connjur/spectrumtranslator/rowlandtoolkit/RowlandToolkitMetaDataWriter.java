/*
 * Writes the Rowland toolkit PAR text file for a data set, naming it after the layout's first
 * output file. Each keyword line holds one value per Rowland dimension, in order 1 to n, mapped to
 * the program's dimensions through connjurIndex. The layout line instead follows the layout's
 * dimension sequence, slowest axis first. The layout must already hold at least one file
 * descriptor, its byte order and its dimension sequence.
 */
package edu.tellavik.connjur.spectrumtranslator.rowlandtoolkit;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.MetaDataWriter;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutDesc;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteOrder;

/**
 * Writes the Rowland toolkit PAR file of a data file, in the form {@link RowlandToolkitMetaDataReader}
 * reads. Rowland dimension n (1-based) is the program's dimension n, except the last Rowland
 * dimension, which is the program's dimension 0.
 */
public class RowlandToolkitMetaDataWriter implements MetaDataWriter {

    @Override
    public void writeMetaData(DataSet dataSet, OutputLayoutDesc layout) throws IOException {
        int nDim = dataSet.getNumberAxes();
        StringBuilder dom = new StringBuilder("dom");
        StringBuilder num = new StringBuilder("N");
        StringBuilder sw = new StringBuilder("sw");
        StringBuilder sf = new StringBuilder("sf");
        StringBuilder ppm = new StringBuilder("ppm");
        StringBuilder cphase = new StringBuilder("cphase");
        StringBuilder lphase = new StringBuilder("lphase");
        StringBuilder quad = new StringBuilder("quad");
        // rwl runs 1..nDim; with nDim 3, Rowland dimensions 1, 2, 3 read program dimensions 1, 2,
        // 0.
        for (int rwl = 1; rwl <= nDim; rwl++) {
            DimInfo di = dataSet.getDataByDim(connjurIndex(rwl, nDim));
            dom.append(' ').append(term(di, rwl));
            // Size, then C for complex or R for real, e.g. "N 512 C 64 R".
            num.append(' ').append(di.getSize()).append(' ')
                    .append(di.getDataMode() == ExperimentalCollectionMode.COMPLEX ? 'C' : 'R');
            sw.append(' ').append(di.getSweepWidth());
            sf.append(' ').append(di.getSpectralFrequency());
            ppm.append(' ').append(di.getCarrierPPM());
            cphase.append(' ').append(di.getZeroOrderPhase());
            lphase.append(' ').append(di.getFirstOrderPhase());
            // Throws IllegalArgumentException when no quadrature matches both the mode and the
            // dimension's sign alternation.
            quad.append(' ').append(Quad.construct(di, di.getDataMode()).getParName());
        }

        // the layout line lists the slowest axis first; a complex axis is followed by its
        // real/imaginary pair, which varies faster than it
        StringBuilder layoutLine = new StringBuilder("layout");
        int[] dimSeq = layout.getDimSequence();
        // Example: a 2D set with dimSeq {0,1}, dimension 0 complex frequency of 512 points and
        // dimension 1 real time of 64 points, gives "layout t1:64 f2:512 f2-0:2".
        for (int axis = nDim - 1; axis >= 0; axis--) {
            DimInfo di = dataSet.getDataByDim(dimSeq[axis]);
            String term = term(di, rowlandDimension(dimSeq[axis], nDim));
            layoutLine.append(' ').append(term).append(':').append(di.getSize());
            if (di.getDataMode() == ExperimentalCollectionMode.COMPLEX) {
                layoutLine.append(' ').append(term).append("-0:2");
            }
        }

        // The name comes from the first file descriptor's path, with .sec replaced by .par or .par
        // appended.
        File parFile = new File(RowlandToolkitLayoutGenerator.genParName(
                layout.getFileDescriptors().get(0).getFilepath().getPath()));
        PrintWriter pw = new PrintWriter(new FileWriter(parFile));
        try {
            pw.println(dom);
            pw.println(num);
            pw.println(sw);
            pw.println(sf);
            pw.println(ppm);
            pw.println(cphase);
            pw.println(lphase);
            pw.println(quad);
            pw.println("format " + (layout.getEndian() == ByteOrder.BIG_ENDIAN ? "big" : "little")
                    + "-endian ieee-float");
            // A null or empty comment is left out; any other is written as is, inside double
            // quotes.
            if (dataSet.getComment() != null && dataSet.getComment().length() > 0) {
                pw.println("comment \"" + dataSet.getComment() + "\"");
            }
            pw.println(layoutLine);
        } finally {
            pw.close();
        }
        // PrintWriter swallows write errors, so its error flag is checked after close and turned
        // into an IOException.
        if (pw.checkError()) {
            throw new IOException("Error writing " + parFile);
        }
    }

    /**
     * Inverse of rowlandDimension: the last Rowland dimension maps to program dimension 0, and
     * every other keeps its number.
     */
    private static int connjurIndex(int rowlandDimension, int nDim) {
        return rowlandDimension == nDim ? 0 : rowlandDimension;
    }

    private static int rowlandDimension(int connjurIndex, int nDim) {
        return connjurIndex == 0 ? nDim : connjurIndex;
    }

    /**
     * @return domain letter and Rowland dimension, e.g. t2
     */
    private static String term(DimInfo di, int rowlandDimension) {
        // "f" only for the frequency domain; any other domain gives "t".
        return (di.getAnalysisDomain() == AnalysisDomain.FREQUENCY ? "f" : "t") + rowlandDimension;
    }
}
