/*
 * Turns a data set's axes into an NMRPipe output layout: which files to write, the order
 * coordinates are visited in, the block size and the byte order. Axes are first arranged by the
 * dimension sequence, either one given through setDimSequence or the layout's default. With no
 * output specification no file is named. Otherwise one- and two-dimensional data need a single
 * name, and three- or four-dimensional data need a pattern that yields one file per plane.
 */
package edu.tellavik.connjur.spectrumtranslator.nmrpipe;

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
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Builds the output layout: one file for 1D and 2D data, one file per plane for 3D and 4D data;
 * no files for a stream (no output specification).
 */
public class NMRPipeLayoutGenerator implements OutputLayoutGenerator {
    private OutputSpecification outspec;
    /**
     * Names collected by generateLayout, one per output file.
     */
    private List<File> dataFiles = new ArrayList<>(1);
    /**
     * Left null, the layout keeps its own default sequence.
     */
    private int [] dimSequence;
    private static final Logger lg = Logger.getLogger(NMRPipeLayoutGenerator.class);
    public void setDimSequence (int[] dimSequence)
    {
        this.dimSequence = dimSequence;
    }

    /**
     * @param spec output files; null to lay out a stream
     */
    public NMRPipeLayoutGenerator(OutputSpecification spec){
        this.outspec = spec;
    }

    @Override
    public OutputLayoutDesc generateLayout(DataSet dataSet) throws UnsupportedOperationException{
        int nDim = dataSet.getNumberAxes();
        OutputLayoutDesc layout = new OutputLayoutDesc(nDim);

        if (dimSequence != null)
        {
            layout.setDimSequence(dimSequence);
        }
        int[] dimSeq = layout.getDimSequence();
        DimInfo[] byAxis = new DimInfo[nDim];
        for (int dimIndex : dimSeq) {
            // byAxis[i] holds the dimension listed at position i of the sequence; looping over the
            // sequence's values fills each slot once only when the sequence is a permutation of
            // 0..nDim-1.
            byAxis[dimIndex] = dataSet.getDataByDim(dimSeq[dimIndex]);
        }


        if (outspec == null) {
            // a stream: no files
        } else if (nDim > 2) {
            if (outspec.isSingleName()) {
              throw new IllegalArgumentException(nDim + " dimension conversion to NMRPipe format requires filename pattern; " +
                                           "single filename " + outspec.getName() + " specified, format is [a-z0-9]*[0-9]d.dat, for example 'pipeOut%3d.dat'\n"+
                                        " also make sure you're using the --destpattern flag (not --destfile) ! ");
            } else {
                // Determine the output filenames, one per plane.
                int thirdDim= byAxis[2].getTotalPoints();
                int fourthDim = 1; //if no fourth dimension, 1
                if (nDim > 3)
                {
                    fourthDim=byAxis[3].getTotalPoints();
                }
                switch (outspec.getnPatterns()) {
                    case 1:
                        // One file per plane: e.g. 64 points on axis 2 and 16 on axis 3 give 1024
                        // names, getName(1) through getName(1024).
                        int size =   thirdDim* fourthDim;
                        for (int i = 1; i <= size; i++) {
                            dataFiles.add(new File(outspec.getName(i)));
                        }
                        break;
                    case 2:
                        if (nDim < 4) {
                            throw new UnsupportedOperationException(
                                    "Doubly indexed file pattern " + outspec.getPattern() + " only supported for 4D data sets"
                            );
                        }
                        // The axis 3 index is outermost, so names run (1,1), (1,2) and so on
                        // through all of axis 2 before axis 3 advances.
                        for (int x = 1; x <= fourthDim; x++) {
                            for (int y = 1; y <= thirdDim; y++) {
                                String filename = outspec.getName(x, y);
                                if(lg.isInfoEnabled())
                                {
                                    lg.info("adding file " + filename);
                                }
                                dataFiles.add(new File(filename));
                            }
                        }
                        break;
                    default:
                        assert(nDim > 4);
                        throw new UnsupportedOperationException("5D and greater data sets not supported for NMRPipe");
                }
            }
        }  else {
            // single file output
            if (outspec.isSingleName()) {
                dataFiles.add(new File(outspec.getName()));
            } else {
             throw new IllegalArgumentException(nDim + " dimension conversion to NMRPipe format requires single filename; pattern " + outspec.getPattern() + " specified");
            }
        }
        // Each new advancer receives the chain built so far, starting from axis 0 and adding one
        // axis per pass.
        CoordinateAdvancer  adv = AdvancerLibrary.createChain();
        for (int x = 0; x < nDim; x++) {
            DimInfo di = byAxis[x];
            int dim = di.getDimension();
            ExperimentalCollectionMode dm =  di.getDataMode();
            switch (dm) {
            case REAL:
                adv = AdvancerLibrary.real(dim, di.getSize(),adv);
                break;
            case COMPLEX:
                // Only axis 0 stores complex points as complete pairs; a complex higher axis is
                // interleaved, the same rule the reader's getLayout applies.
                if (x == 0) {
                    adv = AdvancerLibrary.complete(dim, di.getSize(),adv);
                } else {
                    adv = AdvancerLibrary.interleaved(dim, di.getSize(),adv);
                }
                break;
            default :
                assert(false);
                break;
            }
        }
        layout.setAdvancer(adv);
        // A block spans axes 0 and 1 only: e.g. 512 complex points (two numbers each) on axis 0
        // and 128 real points on axis 1 give 4 * 1024 * 128 = 524288 bytes; 1D data use axis 0
        // alone.
        int blockSize = NumericStorageType.IEEE_FLOAT32.NBYTES;
        for (int i=0; i < nDim && i < 2; i++) {
            blockSize *= byAxis[i].getSize() * byAxis[i].getDataMode().NUMBERS_PER_DATA_POINT;
        }
        // A stream has no files and so takes this branch too, getting an empty descriptor list;
        // exactly one file uses the single-descriptor setter.
        if (dataFiles.size() != 1) {
            List <OutputFileDesc > fds = new ArrayList<>();
            for (File file : dataFiles) {
                OutputFileDesc fd = new OutputFileDesc(file, blockSize);
                fds.add(fd);
            }
            layout.setFileDescriptors(fds);
        } else {
            OutputFileDesc fd = new OutputFileDesc(dataFiles.get(0), blockSize);
            layout.setFileDescriptor(fd);
        }
        // A stream, or a spec with no byte order, is written big-endian.
        ByteOrder byteOrder = outspec == null ? null : outspec.getByteOrder();
        if (byteOrder != null) {
            layout.setEndian(byteOrder);
        } else {
            layout.setEndian(ByteOrder.BIG_ENDIAN);
        }
        layout.setDataType(NumericStorageType.IEEE_FLOAT32);
        layout.setParameterFile(null);
        return layout;
    }
}
