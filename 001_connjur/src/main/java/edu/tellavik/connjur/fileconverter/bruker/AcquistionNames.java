package edu.tellavik.connjur.fileconverter.bruker;

public class AcquistionNames {
    
  public static final String NUMBER_DATA_POINTS = "TD";
  public static final String SWEEP_WIDTH = "SW_h";
  public static final String SWEEP_WIDTH_PPM = "SW";
  public static final String ACQUISITION_SEQUENCE = "AQSEQ";
  //spectral frequencies
  public static final String SPECTRAL_FREQUENCY = "SFO1";
  /**
   * Followed by a channel number. NUCLEUS is this prefix with channel 1.
   */
  public static final String NUCLEUS_PREFIX = "NUC";

  public static final String NUCLEUS = "NUC1";
}
