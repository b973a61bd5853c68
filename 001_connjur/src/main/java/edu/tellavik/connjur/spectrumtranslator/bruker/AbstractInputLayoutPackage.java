package edu.tellavik.connjur.spectrumtranslator.bruker;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;

import java.nio.ByteOrder;

/**
 * Holds the byte order, storage type and data set that a layout generator needs. Subclasses add fields specific
 * to their source.
 */
public abstract class AbstractInputLayoutPackage {
    public ByteOrder byteOrder;
    public NumericStorageType dataType;
    public DataSet dataSet; // attach here so we can know mode (and hence number of values for complex)

}
