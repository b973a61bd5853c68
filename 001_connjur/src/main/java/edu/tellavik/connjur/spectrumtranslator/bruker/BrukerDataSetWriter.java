/*
 * Writes a data set in Bruker format by choosing, at write time, between the processed and the
 * acquisition layout, then handing off to the template's write. Frequency-domain data, or the
 * processed_form flag, selects the processed layout; otherwise the acquisition layout is used.
 * Options and dimension order must be set before write, since each write builds a new metadata
 * writer and layout generator from them.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.OutputLayoutGenerator;
import edu.tellavik.connjur.spectrumtranslator.OutputSpecification;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;
import edu.tellavik.connjur.spectrumtranslator.VendorFormat;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatWriter;
import edu.tellavik.connjur.spectrumtranslator.VendorFormatWriterTemplate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BrukerDataSetWriter
    extends VendorFormatWriterTemplate<BrukerMetaDataWriter, OutputLayoutGenerator> {

  public static class Provider extends VendorFormat.ProviderAdapter implements VendorFormatWriter.Provider {

    /**
     * Flag name callers pass to setFlags; TIME_PROC_EX is its description in flag listings.
     */
    private static final String TIME_PROC = "processed_form";
    private static final String TIME_PROC_EX = "Force time-domain only data set to be written out in processed form.";
    

    public String destinationName () { return BrukerDataSetReader.NAME; }

    public boolean requiresDirectory() { return true; }

    public VendorFormatWriter createInstance (OutputSpecification outspec) throws IOException {
      return new BrukerDataSetWriter(outspec);
    }
    
    @Override
    public Map<String, String> availableFlags() {
      Map <String, String> flags = new HashMap<String, String>();
      flags.put(TIME_PROC, TIME_PROC_EX);
      return flags;
    }
    
    @Override
    public Map<String, String> availableOptions() {
      Map <String, String> options = new HashMap<String, String>();
      // The writer's options are the ones BrukerMetaDataWriter declares, copied into a new map on
      // each call.
      options.putAll(BrukerMetaDataWriter.availableOptions());
      return options;
    }
    
  }
  
  private final OutputSpecification spec;
  private Map <String, String[]> options;

  /**
   * Once true it stays true: a later setFlags call without the flag does not clear it.
   */
  private boolean writeProc = false; //default to writing out raw form 
  private int []dimSequence;
  
  
  public BrukerDataSetWriter (OutputSpecification spec) {
    // Both collaborators stay null until write, which creates them for the data set in hand.
    super(null, null);
    this.spec = spec;
    this.options = new HashMap<String, String[]>();
  }

  /* Allows for controlling the order in which the dimensions of the data are written out,
   * by specifying a permutation of the dimension order.
   */
  @Override
  public void setDimSequence(int[] sequence) {
    this.dimSequence = sequence;
  }

  @Override
  public void setOptions (Map<String, String[]> options) {
    // Replaces the empty default map outright instead of merging into it.
    this.options = options;
  }
  
  
  @Override
  public void setFlags (Set <String> flags) {
    if (flags.contains(Provider.TIME_PROC)) {
      this.writeProc = true;
    }
  }

  @Override
  public void write (DataSet dataSet) throws IOException, UnexpectedDataException {
    // Defaults to the identity order, e.g. {0,1} for two axes. The default is then kept for later
    // writes, even when the axis count differs.
    if (this.dimSequence == null) {
      this.dimSequence = new int[dataSet.getNumberAxes()];
      for (int i = 0; i < this.dimSequence.length; i++) {
        this.dimSequence[i] = i;
      }
    }
    this.metaDataWriter = new BrukerMetaDataWriter(this.dimSequence, this.options);
    
      boolean anyFreq = false;
      for (DimInfo di: dataSet.getDimensionData()) {
        if (di.getAnalysisDomain() == AnalysisDomain.FREQUENCY) {
          anyFreq = true;
          break;
        }
      }
      
      // A 2D set with any frequency-domain dimension is written in processed form even without the
      // flag. An all-time-domain set uses the acquisition layout unless processed_form was set.
      if (anyFreq || this.writeProc) {
        this.outputLayoutGenerator = new ProcessedOutputLayoutGenerator(this.spec);

      }
      else {
        this.outputLayoutGenerator = new AcquisitionOutputLayoutGenerator(this.spec);

      }
    // The same sequence goes to the metadata writer and the layout generator, so both agree on the
    // write order.
    this.outputLayoutGenerator.setDimSequence(this.dimSequence);
    super.write(dataSet);
  }


}
