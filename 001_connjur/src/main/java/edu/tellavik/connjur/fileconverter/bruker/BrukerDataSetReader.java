package edu.tellavik.connjur.fileconverter.bruker;

import edu.tellavik.connjur.fileconverter.BinaryDataReader;
import edu.tellavik.connjur.fileconverter.MetaDataReader;
import edu.tellavik.connjur.fileconverter.VendorFormat;
import edu.tellavik.connjur.fileconverter.VendorFormatReader;
import edu.tellavik.connjur.fileconverter.VendorFormatReaderTemplate;

import java.io.File;
import java.io.IOException;

/**
 * Starts with no metadata reader; setDataSource must run first to pick the acquisition or
 * processed reader.
 */
public class BrukerDataSetReader extends VendorFormatReaderTemplate<MetaDataReader> {
  
  public static String NAME = "bruker";
  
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
}
