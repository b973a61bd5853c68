/*
 * Converts between Bruker byte-order parameter values ("0" for little-endian, "1" for big-endian)
 * and java.nio.ByteOrder, for both the acquisition (BYTORDA) and processing (BYTORDP) keys. All
 * members are static and the class cannot be instantiated.
 */
package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.nio.ByteOrder;

public class BrukerByteOrder {
  
  private BrukerByteOrder() {
    //empty constructor
  }
  
  private static final String LITTLE_ENDIAN_VALUE = "0";
  private static final String BIG_ENDIAN_VALUE = "1";

  public static final String ACQU_KEY = "BYTORDA";
  public static final String PROC_KEY = "BYTORDP";
  
  /**
   * Any value other than exactly "0" or "1" throws UnexpectedDataException, and a null argument
   * throws NullPointerException.
   */
  public static ByteOrder getByParamValue (String paramValue) throws UnexpectedDataException {
    if (paramValue.equals(LITTLE_ENDIAN_VALUE))
      return ByteOrder.LITTLE_ENDIAN;
    else if (paramValue.equals(BIG_ENDIAN_VALUE))
      return ByteOrder.BIG_ENDIAN;
    else
      throw new UnexpectedDataException("Invalid value " + paramValue + " for parameter" + ACQU_KEY + "/" + PROC_KEY);
  }
  
  /**
   * ByteOrder has only these two constants, so the exception branch is reached only for null.
   */
  public static String getByByteOrder (ByteOrder byteOrder) {
    if (byteOrder == ByteOrder.LITTLE_ENDIAN)
      return LITTLE_ENDIAN_VALUE;
    else if (byteOrder == ByteOrder.BIG_ENDIAN)
      return BIG_ENDIAN_VALUE;
    else
      throw new IllegalArgumentException("Argument byteOrder is null");
  }
  
}
