package edu.tellavik.connjur.core;

import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;

/** The Interface DataSet.
 * A data set which may have up to 5 axes in it (though may not in reality)
 * In the API axes are referenced by ordinals from 0 to 4
 * A point in a data set representing an individual peak on a 2D heteronuclear
 * spectra or higher dimensionality is specified by an array of 5 integers
 */
public interface DataSet extends Cloneable {

	/** Set the index on axis dim
	 *
	 * @param dim
	 * @param index
	 * @throws AssertionError
	 */

	public void setIndex(int dim, int index);

	/** get the index for axis dim
	 *
	 * @param dim
	 * @return
	 */
	public int getIndex(int dim);

	/** set the phase for the given dimension
	 *
	 * @param dim
	 * @param phase
	 */
	public  void setPhase(int dim, Quadrature phase);

	/** Get phase for given dimension
	 *
	 * @param dim
	 * @return
	 */
	public  Quadrature getPhase(int dim);


	/** Position this data set to specified coordinates
	 * @param dsc  object to copy coordinates from
	 * @thows AssertionError
	 */
	public void set(DataSetCoordinates dsc) throws AssertionError;


	/** Set Value at current location
	 * @throws IndexOutOfBoundsException thrown if the client tries to set a value when indices aren't appropriately for creating a unique data point
	 */
	public void setIndexedValue(float value);


	/** Get value at current location
	 * @return value
	 */
	public float getIndexedValue();

   /** Get number of dimensions/axes in this data set
    * @return
    */
   public int getNumberAxes();


	/**Return the spectrometer frequency for dimension being examined (use indices in index array
	 * @return DimInfo object with details of spectrometer frequency, etc
	 */
	public DimInfo[] getDimensionData();


	/** Gets dimension specific data from the file descriptor
	 * @param dim  Number of dimension for which data is required
	 * @return DimInfo for requested axis
	 */
	public DimInfo getDataByDim(int dim);



   /** Set utility comment
    * @param comment
    */
   public void setComment (String comment);

   /** Get programmer defined comment confirming to protocol
    * @return
    */
   public String	getComment();


   /** Set type that defines precision/accuracy with which numeric values are stored
    * The default type for a publicly opened Data Set should be the native format of the the data set
    * @param sourceDataType
    * @see NumericStorageType
    */
   public void setSourceDataType(NumericStorageType sourceDataType);


   /** Return type that defines precision/accuracy with which numeric value are stored.
    * The defined type has no relationship to any internals of the DataSet implementation.
    * The default type for a publicly opened Data Set should be the native format of the the data set
    * The return value must correspond to a value set with setSourceDataTYype earlier.
    * @return
    */
   public NumericStorageType getSourceDataType();


   /**
    * @return SizeAndDescription object with size and description
    */
   public SizeDescription sizeAndDescription();

   /**
    * Holds a size and a description together, as returned by sizeAndDescription; both are fixed at
    * construction.
    */
   public static class SizeDescription {
       private int size;
       private String description;

       /**
        * Both values are stored exactly as given, with no validation.
        */
       public SizeDescription(int size, String description) {
           super();
           this.size = size;
           this.description = description;
       }

       /**
        * @return the size
        */
       public int getSize() {
           // Returns the size given to the constructor.
           return size;
       }

       /**
        * @return the description
        */
       public String getDescription() {
           // Returns the description given to the constructor; it may be null if null was passed.
           return description;
       }
   }


   /**
    * The maximum number of dimensions with can have in a file, regardless of the number of dimensions actually populated.
    */
   public static final int MAXDIM = 5;



}
