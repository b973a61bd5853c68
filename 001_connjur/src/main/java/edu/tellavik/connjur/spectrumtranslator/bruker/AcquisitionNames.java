package edu.tellavik.connjur.spectrumtranslator.bruker;

public class AcquisitionNames {
    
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

  /**
   * Nucleus of a channel, e.g. NUC2 for channel 2.
   */
  public static String nucleus(int channel) {
    return NUCLEUS_PREFIX + channel;
  }

  /**
   * Bruker writes nucleus names in angle brackets, so "15N" becomes "<15N>".
   */
  public static String nucleusToBruker(String name) {
    return "<" + name + ">";
  }

  /**
   * Basic (spectrometer) frequency of a channel in MHz, e.g. BF1.
   */
  public static String spectralFrequency(int channel) {
    return "BF" + channel;
  }

  /**
   * Irradiation offset of a channel in Hz, e.g. O1.
   */
  public static String irradiationOffset(int channel) {
    return "O" + channel;
  }

  /**
   * Irradiation carrier frequency of a channel in MHz (basic frequency plus offset), e.g. SFO1.
   */
  public static String carrierFrequency(int channel) {
    return "SFO" + channel;
  }
}
