/*
 * Maps each value of the AQ_mod acquisition parameter to a Bruker acquisition mode and the
 * collection mode its data has, and picks a default mode for writing from a collection mode. Only
 * QF yields real data; the other three modes give complex data.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

public enum AcquisitionMode {
  
  QF("0", ExperimentalCollectionMode.REAL), 
  QSEQ("1", ExperimentalCollectionMode.COMPLEX), 
  QSIM("2", ExperimentalCollectionMode.COMPLEX), 
  DQD("3", ExperimentalCollectionMode.COMPLEX)
  ;
  
  private final String acquValue;
  private final ExperimentalCollectionMode dataMode;
  
  AcquisitionMode (String acquValue, ExperimentalCollectionMode dataMode) {
    this.acquValue = acquValue;
    this.dataMode = dataMode;
  }
  
  public String getAcquValue () {
    return this.acquValue;
  }
  
  public ExperimentalCollectionMode getDataMode () {
    return this.dataMode;
  }

  /**
   * Returns QF for real data and QSEQ for complex data; any other value, including null, throws
   * IllegalArgumentException.
   */
  public static AcquisitionMode getDefaultMode (ExperimentalCollectionMode mode) {
    if (mode == ExperimentalCollectionMode.REAL)
      return QF;
    else if (mode == ExperimentalCollectionMode.COMPLEX)
      return QSEQ;
    else
      throw new IllegalArgumentException("mode parameter is null");
  }
  
  public static final String ACQU_KEY = "AQ_mod";

  /**
   * Scans the modes in declaration order and compares the stored string exactly, so "2" yields
   * QSIM, while " 2" or null matches nothing and throws UnexpectedDataException.
   */
  public static AcquisitionMode getByParamValue (String paramValue) throws UnexpectedDataException {
    for (AcquisitionMode mode : values()) {
      if (mode.getAcquValue().equals(paramValue))
        return mode;
    }
    throw new UnexpectedDataException("Invalid value " + paramValue + " for parameter" + ACQU_KEY);
  }
}
