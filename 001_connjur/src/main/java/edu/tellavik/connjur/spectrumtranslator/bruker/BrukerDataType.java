package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

/**
 * Values of DTYPA (acquisition) and DTYPP (processed data), the storage type of the data files:
 * "0" is 32-bit integer and "1" is 32-bit float. A file without the parameter holds integers.
 */
public class BrukerDataType {

  private BrukerDataType() {
    //empty constructor
  }

  private static final String INT32_VALUE = "0";
  private static final String FLOAT32_VALUE = "1";

  public static final String ACQU_KEY = "DTYPA";
  public static final String PROC_KEY = "DTYPP";

  /**
   * Reads DTYPA or DTYPP; null (parameter absent) gives INT32. Other values throw.
   */
  public static NumericStorageType getByParamValue (String paramValue) throws UnexpectedDataException {
    if (paramValue == null || paramValue.equals(INT32_VALUE))
      return NumericStorageType.INT32;
    else if (paramValue.equals(FLOAT32_VALUE))
      return NumericStorageType.IEEE_FLOAT32;
    else
      throw new UnexpectedDataException("Unsupported value " + paramValue + " for parameter " + ACQU_KEY + "/" + PROC_KEY);
  }

  /**
   * Inverse of getByParamValue; a type Bruker files cannot hold throws.
   */
  public static String getByStorageType (NumericStorageType type) {
    if (type == NumericStorageType.INT32)
      return INT32_VALUE;
    else if (type == NumericStorageType.IEEE_FLOAT32)
      return FLOAT32_VALUE;
    else
      throw new IllegalArgumentException("Bruker data sets cannot hold " + type);
  }
}
