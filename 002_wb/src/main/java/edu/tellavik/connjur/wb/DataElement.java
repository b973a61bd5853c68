package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;

/** View onto a dataset
 * <br/>In addition to the core interface, determines attributes of the containing
 *  spectrum or direction of traversal.
 *  
 * @opt operations
 */
@SuppressWarnings("javadoc")
public interface DataElement extends Storable<DataElement>, DataSet {
	/** maximum length of database entry */
	public static final int MAX_FORMAT_SIZE = 30;
	
	/** number of dimensions in this dataset */
	public int getNumberDimensions();

	/**
	 * @param dimension desired dimension
	 * @return link to dimensional data
	 */
	public Legacy getLegacy(int dimension);
    
    /**
     * Foreign key of the owning portfolio; it can be null.
     */
    public Integer getPortfolioId();
    public void    setPortfolioId(Integer portfolioId);
    /**
     * Attaches this element to its portfolio.
     */
    void setPortfolio(Portfolio p);
    
	/** set row id if not yet set.
	 * @throws IllegalStateException if id already been set.
	 */
	public void setId(Integer id);

	/** Get row id for current element in persistent database.
	 * Can be null
	 * @return id */
	public Integer getId();
	
	/** get the data description */
	public String getDescription();
	
    /** @return name of file system format */
    public String getFormat();
    
    /** return the first Fid in currently defined traversal of the data set */
    public SingleFid getFirstFid();

    /** return string descriptor */
    public String firstFidDescription();
    
    /** mark element as dirty and change status of dependent nodes */
    public void setDirty();
    
	/** return true if DataElement is in database */
	public boolean isInDB();
	
	/** set tag to determine if DataElement is in database */
	public void setInDB(boolean isInDB);
	
	/** set the "persistentFid" property.  This determines if fids reside on a temporary or
	 * backing disk.  Also used to determine if data has actually been read.
	 * @param persistent: true = persistent
	 */
	public void setPersistentFid(boolean persistent);
    
	/**
	 * @return true if persistent fids have been requested.  Does not mean they exist or fully read.
	 */
    boolean isPersistentFid();
	
	/**
	 * @return true if data is meta data structure only
	 */
	public boolean isMetaDataOnly();
	
	/** indicate data only includes dimensional information.
	 * Data container does not have Fids
	 */
	public void setMetaDataOnly();

	/** @returns true if is virtual (duplicative) copy
	 */
	public boolean isVirtual();

	/** the copy becomes real: clear the virtual flag */
	public void clearVirtual();

	/**
	 * @param dimension zero-based dimension
	 * @param legacy legacy to copy onto the dimension's legacy
	 */
	public void copyLegacy(int dimension, Legacy legacy);

	/**
	 * Copies the legacy of each dimension of the source, which must have as many dimensions.
	 */
	public void copyLegacies(DataElement source);
	
	  /** set the active dimension for association with a {@link DataDimension}.
	   *  If active dimension does not exist, creates one.
	   *@param dim: 0 for non-dimensional, or 1,...
	   */
	  void setActiveDimension(int dim);
	  
	  /** active dimension for current context. 
	   * <br/>0 = Non-dimensional, 1.. = numbered dimension */
	  int getActiveDimension();
	  

		/** return the first Fid in traversal of the data set.
		 * 
		 * @param context: data mapped from same element (e.g., input
		 *   or output of a vector operator).  Similarly structured 
		 * 
		 * @return First Fid as defined in start of iterator.
		 */
		public SingleFid getFirstFid(DataSetCoordinates context);

		/** accept predecessor's data to become our data source */
	    public void acceptPredecessor(DataElement predecessor);
}
