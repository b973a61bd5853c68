package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.File;
import java.io.IOException;

/**
 * Reads the metadata of processed data (1r, 2rr, ...) from the processing status files of a pdata
 * directory; nucleus names, carriers and the group delay come from the acquisition status files of
 * the experiment directory two levels up (dir/pdata/n).
 */
public class ProcessedMetaDataReader extends AbstractMetaDataReader<ProcessedInputLayoutGenerator, ProcessedInputLayoutPackage> {

    private final File procDataDir;

    /**
     * @param procDataDir pdata directory holding procs and the processed data files
     */
    public ProcessedMetaDataReader(final File procDataDir) {
        super(new ProcessedInputLayoutGenerator(), procDataDir.getAbsoluteFile().getParentFile().getParentFile(),
                new ProcessedInputLayoutPackage());
        this.procDataDir = procDataDir;
    }

    /**
     * Reads the acquisition status files, then takes size, domain, sweep width, frequency, first
     * scale point, phases and submatrix length of each dimension from its processing status file.
     * A dimension is complex when its imaginary data file (such as 2ir for dimension 0 of a 2D
     * set) exists.
     */
    @Override
    protected void readMetaData() throws IOException, UnexpectedDataException {
        readDirectAcquParams();
        for (int dim = 2; dim <= numDim; dim++) {
            readIndirectAcquParams(dim);
        }
        layoutPkg.submatrixLengths = new int[numDim];
        for (int dim = 1; dim <= numDim; dim++) {
            File procsFile = MetaDataFile.PROCESSING_STATUS.fileFor(procDataDir, dim);
            ParameterFileMap params = parseParameters(procsFile);
            DimData dimData = dimDataArray[dim - 1];
            try {
                if (dim == 1) {
                    layoutPkg.byteOrder = BrukerByteOrder.getByParamValue(params.getString(BrukerByteOrder.PROC_KEY));
                    layoutPkg.dataType = BrukerDataType.getByParamValue(params.get(BrukerDataType.PROC_KEY));
                }
                dimData.setSize(params.getInt("SI"));
                String ftMode = params.getString(FourierTransformMode.PROC_KEY);
                dimData.setDomain(FourierTransformMode.getByParamValue(ftMode).getDomain());
                if (MetaDataFile.createPath(procDataDir, imaginaryFileName(dim - 1)).exists()) {
                    dimData.setDataMode(ExperimentalCollectionMode.COMPLEX);
                } else {
                    dimData.setDataMode(ExperimentalCollectionMode.REAL);
                }
                float sweepWidth = params.getFloat("SW_p");
                float spectralFrequency = params.getFloat("SF");
                dimData.setSweepWidth(sweepWidth);
                dimData.setSpectralFrequency(spectralFrequency);
                // OFFSET is the ppm of the first point plus the sweep width in ppm.
                dimData.setFirstScalePoint(params.getFloat("OFFSET") * spectralFrequency - sweepWidth);
                dimData.setZeroOrderPhase(params.getFloat("PHC0"));
                dimData.setFirstOrderPhase(params.getFloat("PHC1"));
                layoutPkg.submatrixLengths[dim - 1] = params.getInt("XDIM");
            } catch (UnexpectedDataException e) {
                throw new UnexpectedDataException("In file " + params.getParamFile(), e);
            }
        }
    }

    /**
     * @return name of the file with imaginary values in dimension d and real in all others
     */
    private String imaginaryFileName(int d) {
        StringBuilder name = new StringBuilder();
        name.append(numDim);
        for (int i = 0; i < numDim; i++) {
            name.append(i == d ? 'i' : 'r');
        }
        return name.toString();
    }

    @Override
    protected ProcessedInputLayoutPackage getLayoutPackage(final DataSet dataSet) {
        layoutPkg.dataSet = dataSet;
        layoutPkg.procDataDir = procDataDir;
        return layoutPkg;
    }
}
