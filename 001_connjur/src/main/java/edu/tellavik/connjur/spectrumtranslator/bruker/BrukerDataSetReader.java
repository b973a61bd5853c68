package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.nonuniform.Schedule;
import edu.tellavik.connjur.spectrumtranslator.BinaryDataReader;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;
import edu.tellavik.connjur.spectrumtranslator.VendorFormat;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatReader;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatReaderTemplate;
import edu.tellavik.connjur.spectrumtranslator.semantic.LeftCircularShift;

import java.io.File;
import java.io.IOException;

/**
 * Starts with no metadata reader; setDataSource must run first to pick the acquisition or
 * processed reader. The group delay of the digital filter (GRPDLY) read from the acquisition
 * status file is published in the data set's supplemental metadata under GROUP_DELAY_KEY.
 */
public class BrukerDataSetReader extends VendorFormatReaderTemplate<AbstractMetaDataReader<?, ?>> {
  
  public static String NAME = "bruker";

  /**
   * Supplemental metadata key of the group delay, in points.
   */
  public static final String GROUP_DELAY_KEY = "GRPDLY";

  /**
   * Whether the correction shifts by the group delay read from the data set.
   */
  private boolean autoShift;
  /**
   * Group delay, in points, the correction shifts by when autoShift is off.
   */
  private float groupDelayAdjust;
  /**
   * Whether the direct dimension of time-domain data is shifted left by the group delay.
   */
  private boolean doCorrection;
  
  public static class Provider extends VendorFormat.ProviderAdapter implements VendorFormatReader.Provider {

    public VendorFormatReader createInstance () {
      return new BrukerDataSetReader();
    }

    public String sourceName () { return BrukerDataSetReader.NAME; }

    /**
     * Bruker data sets are directories of parameter and data files, not single files.
     */
    public boolean requiresDirectory() { return true; }

  }


  
  public BrukerDataSetReader () {
    super(null, new BinaryDataReader());
  }
  
  /*
   *
   * This method will determine from the contents of the directory whether dataSource is raw acquisition data or
   * finished (processed) data. It will then create the appropriate metaDataReader.
   */

  public void setDataSource (File dir) throws IOException {
     //First, make sure it is in fact a Bruker directory. Bruker has different file extensions for acquisition
     //and processed data, so we will use this to figure out the dataset.
    File acquStatusParamFile = MetaDataFile.ACQUISTION_STATUS.fileFor(dir, 1);
    File procStatusParamFile = MetaDataFile.PROCESSING_STATUS.fileFor(dir, 1);
    // The two forms are told apart only by which status parameter file exists. A directory holding
    // both is ambiguous and is rejected, as is one holding neither.
    if (acquStatusParamFile.exists() && procStatusParamFile.exists()) {
      throw new IOException("Given directory " + dir.getPath() + " is not a valid Bruker data set!");
    }
    else {
      if (acquStatusParamFile.exists()) {
        this.metaDataReader = new AcquisitionMetaDataReader(dir);
      }
      else if (procStatusParamFile.exists()) {
          this.metaDataReader = new ProcessedMetaDataReader(dir);
        }
      else {
        throw new IOException("Given directory " + dir.getPath() + " is not a valid Bruker data set!");
      }
    }
  }

  public void setAutoShift(boolean autoShift) {
    this.autoShift = autoShift;
  }

  public void setGroupDelayAdjust(float groupDelayAdjust) {
    this.groupDelayAdjust = groupDelayAdjust;
  }

  public void setDoCorrection(boolean doCorrection) {
    this.doCorrection = doCorrection;
  }

  /**
   * Reads the data set. With the correction on, the values of a time-domain direct dimension are
   * shifted left circularly by the whole points of the group delay (the delay read when autoShift
   * is on, else groupDelayAdjust); a delay below one point leaves them as read.
   */
  @Override
  public SwDataSet read(Schedule schedule, DataControl dataControl) throws IOException, UnexpectedDataException {
    SwDataSet dataSet = super.read(schedule, dataControl);
    float groupDelay = metaDataReader.getGroupDelayValue();
    if (doCorrection && !dataControl.isSet(DataControl.ONLY_METADATA)
        && dataSet.getDataByDim(0).getAnalysisDomain() == AnalysisDomain.TIME) {
      float delay = autoShift ? groupDelay : groupDelayAdjust;
      int points = (int) delay;
      if (points > 0) {
        dataSet = (SwDataSet) new LeftCircularShift().apply(dataSet, 0, points);
      }
    }
    // -1 means the status file has no GRPDLY entry; nothing is published then.
    if (groupDelay >= 0) {
      dataSet.putSupplemental(GROUP_DELAY_KEY, Float.toString(groupDelay));
    }
    return dataSet;
  }
}
