/*
 * Builds the output layout for writing a time-domain data set as Bruker acquisition data. It
 * rejects frequency-domain dimensions and picks a single fid file or a blocked ser file by
 * dimension count. It records the directories, numeric type and byte order in a
 * BrukerOutputLayoutDesc, and chains one coordinate advancer per dimension in write order. The
 * dimension order is the identity unless setDimSequence runs before generateLayout, and once set
 * it is kept across later calls. The processed-data directory is created last, just before the
 * layout is returned.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.OutputFileDesc;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;

import java.io.File;
import java.io.IOException;

public class AcquisitionOutputLayoutGenerator implements OutputLayoutGenerator {

  private OutputSpecification spec;
  /**
   * Write order of the dimensions: entry i is the data set dimension written at position i.
   */
  private int []dimSequence;
  
  public AcquisitionOutputLayoutGenerator(OutputSpecification spec) {
    this.spec = spec;
  }

  /* (non-Javadoc)
   * @see edu.tellavik.connjur.spectrumtranslator.OutputLayoutGenerator#generateLayout(edu.tellavik.connjur.core.DataSet)
   */
  public BrukerOutputLayoutDesc generateLayout (DataSet dataSet) throws IOException {
    for (DimInfo dd: dataSet.getDimensionData()) {
      if (dd.getAnalysisDomain() == AnalysisDomain.FREQUENCY) {
        throw new IOException("Bruker Acquistion Data set Writer does not support frequency-domain data");
      }
    }
    int nDim = dataSet.getNumberAxes();
    // For 3 axes the default is {0,1,2}. It is filled only when null, so a sequence from an
    // earlier call or from setDimSequence is reused as is.
    if (this.dimSequence == null) {
      this.dimSequence = new int[nDim];
      for (int i = 0; i < nDim; i++) {
        this.dimSequence[i] = i;
      }
    }
    // Values are stored in the type the specification asks for.
    NumericStorageType dataType = this.spec.getNumericStorageType();
    // The specification's name is the base directory of the whole data set.
    File baseDirPath = new File(this.spec.getName());

    File acquDir = MetaDataFile.acquisitionDir(baseDirPath);
    File datasetFile = MetaDataFile.ACQUISITION_DATA.fileFor(acquDir, nDim);
    OutputFileDesc fileDesc;
    if (nDim == 1) {
      // A fid file holds the one FID unpadded: bytes per number times its numbers.
      fileDesc = new OutputFileDesc(datasetFile, dataType.NBYTES * dataSet.getDataByDim(dimSequence[0]).getTotalPoints());
    } else {
      // A ser file pads each FID (the numbers of the first written dimension) to whole 1024-byte
      // blocks.
      int fidSize = dataType.NBYTES * dataSet.getDataByDim(dimSequence[0]).getTotalPoints();
      // For example, 4-byte values and 1000 points give a fidSize of 4000 bytes, which whole
      // 1024-byte blocks round up to 4096.
      fileDesc = new OutputFileDesc(datasetFile, new BrukerSerBlock(fidSize));
    }

    fileDesc.setFilepath(datasetFile);

    BrukerOutputLayoutDesc layout = new BrukerOutputLayoutDesc(nDim);
    layout.setPDataDir(MetaDataFile.pdataDir(baseDirPath));
    layout.setAcqDataDir(acquDir);
    layout.setFileDescriptor(fileDesc);
    layout.setDataType(dataType);

    // Each advancer is built on the previous one, so the chain follows dimSequence order, with
    // dimSequence[0] added first.
    CoordinateAdvancer adv = AdvancerLibrary.createChain();
    for (int i = 0; i < nDim; i++) {
        int d = dimSequence[i];
        adv = AdvancerLibrary.forExperimentalCollectionMode(dataSet, d, adv);
    }

    layout.setAdvancer(adv);
    layout.setEndian(this.spec.getByteOrder());
    // Directories are created only after the layout is fully described, so a frequency-domain data
    // set that throws above creates nothing on disk.
    createDirStructure(baseDirPath);
    return layout;
  }
  
  /**
   * @param dimSequence the dimSequence to set
   */
  public void setDimSequence(int[] dimSequence) {
      // Needs at least as many entries as the data set has axes, or the advancer loop runs past
      // its end.
      this.dimSequence = dimSequence;
  }

  private void createDirStructure (File baseDir) throws IOException {
    File pdataDir = MetaDataFile.pdataDir(baseDir);
    // Creates any missing parent directories as well, including the base directory.
    pdataDir.mkdirs();
  }

}
