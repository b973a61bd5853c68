package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.AdvancerLibrary;
import edu.tellavik.connjur.fileconverter.AnalysisDomain;
import edu.tellavik.connjur.fileconverter.CoordinateAdvancer;
import edu.tellavik.connjur.fileconverter.DataSet;
import edu.tellavik.connjur.fileconverter.DimInfo;
import edu.tellavik.connjur.fileconverter.NumericStorageType;
import edu.tellavik.connjur.fileconverter.OutputFileDesc;
import edu.tellavik.connjur.fileconverter.OutputLayoutGenerator;
import edu.tellavik.connjur.fileconverter.OutputSpecification;

import java.io.File;
import java.io.IOException;

public class AcquisitionOutputLayoutGenerator implements OutputLayoutGenerator {

  private OutputSpecification spec;
  private int []dimSequence;
  
  public AcquisitionOutputLayoutGenerator(OutputSpecification spec) {
    this.spec = spec;
  }

  /* (non-Javadoc)
   * @see edu.tellavik.connjur.fileconverter.OutputLayoutGenerator#generateLayout(edu.tellavik.connjur.fileconverter.DataSet)
   */
  public BrukerOutputLayoutDesc generateLayout (DataSet dataSet) throws IOException {
    // Acquisition form holds only time-domain data, so one frequency-domain axis rejects the whole
    // set before any directory is made.
    for (DimInfo dd: dataSet.getDimensionData()) {
      if (dd.getDomain() == AnalysisDomain.FREQUENCY) {
        throw new IOException("Bruker Acquistion Data set Writer does not support frequency-domain data");
      }
    }
    // The whole data set as 32-bit integers: bytes per point times the points of every axis. For
    // example, 4 * 1024 * 128 = 524288 bytes.
    int blockSize = NumericStorageType.INT32.NBYTES;
      for (int i = 0; i < dataSet.getNumberAxes(); i++) {
        blockSize *= dataSet.getDataByDim(i).getTotalPoints();
      }
    File baseDirPath = new File(this.spec.getName());

    File acquDir = MetaDataFile.acquisitionDir(baseDirPath);
    File datasetFile = MetaDataFile.ACQUISITION_DATA.fileFor(acquDir, dataSet.getNumberAxes());
    OutputFileDesc fileDesc = new OutputFileDesc(datasetFile, blockSize);

    fileDesc.setFilepath(datasetFile);

    BrukerOutputLayoutDesc layout = new BrukerOutputLayoutDesc(dataSet.getNumberAxes());
    layout.setPDataDir(MetaDataFile.pdataDir(baseDirPath));
    layout.setAcqDataDir(acquDir);
    layout.setFileDescriptor(fileDesc);
    layout.setDataType(NumericStorageType.INT32);
    int nDim = dataSet.getNumberAxes();
    // With no sequence set, dimensions are written in natural order 0..n-1. The generated array is
    // kept in the field.
    if (this.dimSequence == null) {
      this.dimSequence = new int[nDim];
      for (int i = 0; i < nDim; i++) {
        this.dimSequence[i] = i;
      }
    }

    CoordinateAdvancer adv = AdvancerLibrary.createChain();
    // Each call receives the chain built so far and its result replaces it, so the chain follows
    // dimSequence order.
    for (int i = 0; i < nDim; i++) {
        int d = dimSequence[i];
        adv = AdvancerLibrary.forExperimentalCollectionMode(dataSet, d, adv);
    }

    layout.setAdvancer(adv);
    layout.setEndian(this.spec.getByteOrder());
    // mkdirs also creates any missing parent directories of pdata.
    createDirStructure(baseDirPath);
    return layout;
  }
  
  /**
   * @param dimSequence the dimSequence to set
   */
  public void setDimSequence(int[] dimSequence) {
      // One index per axis, forming a permutation of 0..n-1. The array is stored as given, not
      // copied.
      this.dimSequence = dimSequence;
  }

  private void createDirStructure (File baseDir) throws IOException {
    File pdataDir = MetaDataFile.pdataDir(baseDir);
    pdataDir.mkdirs();
  }

}
