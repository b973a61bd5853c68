package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.DataSet;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Fid;
import edu.tellavik.connjur.core.Persistent;
import edu.tellavik.connjur.core.Quadrature;
import edu.tellavik.connjur.core.SingleFid;
import edu.tellavik.connjur.nonuniform.Schedule;
import edu.tellavik.connjur.spectrumtranslator.AdvancerLibrary;
import edu.tellavik.connjur.spectrumtranslator.ChildApplicator;
import edu.tellavik.connjur.spectrumtranslator.CodeUtil;
import edu.tellavik.connjur.spectrumtranslator.CoordinateAdvancer;
import edu.tellavik.connjur.spectrumtranslator.CoordinatesUser;
import edu.tellavik.connjur.spectrumtranslator.DataControl;
import edu.tellavik.connjur.spectrumtranslator.DataSetCoordinates;
import edu.tellavik.connjur.spectrumtranslator.DimensionCoordinate;
import edu.tellavik.connjur.spectrumtranslator.NumericStorageType;
import edu.tellavik.connjur.spectrumtranslator.QuadratureAdvancer;
import edu.tellavik.connjur.spectrumtranslator.SwDataSet;
import edu.tellavik.connjur.spectrumtranslator.UnexpectedDataException;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A data set held in memory as Fids, with the sweep width and other metadata of each dimension, its
 * status bits (see {@link DataControl}) and which dimensions are sampled uniformly.
 */
public class SweepWidthDataElement extends StorableAdapter<DataElement> implements DataElement, DataSet, SwDataSet {

	@SuppressWarnings("hiding")
	public static String IDENTIFICATION = "uniform";

	/**
	 * Length limit for comments
	 */
	public static int COMMENT_LENGTH = 60;

	/* peristent instance variables */

	@Persistent
	private Integer      portfolioId;

	@Persistent
	private Integer      id;

	@Persistent
	private String       comment = ""; // force non-null

	@Persistent
	private boolean      persistentFid;

	/**
	 * SQL NOTE: this variable is in the DataDimension table, retrieval requires two
	 * selects
	 */
	private DataDimension dimensions[];

	private Legacy[] legacies;

	/**
	 * Data, possibly not stored in database.
	 */
	@SuppressWarnings("hiding")
	private Vector<Fid> fids = new Vector<Fid>();

	private boolean dirty;
	private boolean metaDataOnly;
	private DimInfo[] dimensionsAsDimInfo = null;
	
	private Indexer indexer;
    protected int nAxis;
    protected int [] crd = new int [5];
    protected Quadrature [] phs = new Quadrature [5];
	private int activeDimension;

	private boolean virtual = false;

	protected Map<String, String> supplemental = new HashMap<String, String>();

	/**
	 * Log4j logger
	 */
	private static Logger lg = Logger.getLogger(SweepWidthDataElement.class);
	protected NumericStorageType sourceDataType;

	/** status bits, see {@link DataControl}; ONLY_METADATA follows metaDataOnly */
	private int status;

	/** per dimension, false where the dimension is sampled non-uniformly; null while all are uniform */
	private boolean[] uniform;

	/** sampling schedule of non-uniformly sampled data */
	private Schedule schedule;

	private boolean inDB = false;

	public SweepWidthDataElement () {
	}

	/**
	 * @param dimensions metadata of each dimension, in dimension order
	 * @param dataControlBits status bits, see {@link DataControl}: ONLY_METADATA gives an element
	 *  without data, SCHEDULED one whose dimensions after the first are sampled non-uniformly
	 */
	public SweepWidthDataElement (DataDimension[] dimensions, int dataControlBits) {
		this(dimensions, (dataControlBits & DataControl.ONLY_METADATA) != 0);
		status = dataControlBits;
		if ((dataControlBits & DataControl.SCHEDULED) != 0) {
			for (int d = 1; d < dimensions.length; d++) {
				setModeledUniform(d, false);
			}
		}
	}

	/**
	 * Legacies are built for each dimension before the indexer is built. In metadata-only mode the
	 * indexer still allocates empty fids when none exist.
	 */
	public SweepWidthDataElement (DimInfo [] dimInfo, boolean metaDataOnly) {
		this.metaDataOnly = metaDataOnly;
		int nDim = dimInfo.length;
		dimensions = new DataDimension[nDim];
		buildLegacies(nDim);
		for (int i=0; i<nDim; i++)
			dimensions[i] = new DataDimension(dimInfo[i], this);
		setIndexer();
	}

	private void buildLegacies(int n) {
		legacies = new Legacy[n];
		for (int i=0; i<n; i++)
			legacies[i] = new Legacy();
	}

	@Override
	public boolean isVirtual() {
		return virtual;
	}

	/**
	 * Clear virtual flag
	 */
	@Override
	public void clearVirtual() {
		virtual = false;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	@Override
	public int getActiveDimension() {
		return activeDimension;
	}

	@Override
	public void setActiveDimension(int activeDimension) {
		this.activeDimension = activeDimension;
	}

	public void beginDataAccess() {
		setIndexer();
	}

	@Override
	public Legacy getLegacy(int dimension) {
		checkDim(dimension, "getLegacy");
		return legacies[dimension];
	}

	@Override
	public void copyLegacy(int dimension, Legacy legacy) {
		checkDim(dimension, "copyLegacy");
		legacies[dimension].copy(legacy);
	}

	/**
	 * @see edu.tellavik.connjur.wb.DataElement#copyLegacies(edu.tellavik.connjur.wb.DataElement)
	 */
	@Override
	public void copyLegacies(DataElement source) {
		// Legacies are copied position by position, so both elements must have the same number of
		// dimensions.
		if (source.getNumberDimensions() != this.getNumberDimensions())
			throw new IllegalArgumentException("wrong number dimensions SweepWidthDataElement.copyLegacies");
		for (int d=0; d < getNumberDimensions(); d++) {
			Legacy existing = source.getLegacy(d);
			copyLegacy(d, existing);
			if (lg.isDebugEnabled()) {
				Legacy copy = getLegacy(d);
				lg.debug("d " + d + " existing: " + existing + "copy: " + copy);
			}
		}

	}

	public void setDimensionData(DimInfo[] newMetaData) throws UnsupportedOperationException {
		if (newMetaData.length != this.dimensions.length)
			throw new UnsupportedOperationException("attempt to change size of " + us() + " via setDimensionData");
		// Incoming entries are placed by their own dimension number, not by array position. A
		// number outside 0..length-1 fails on the array index, and a repeated one is rejected.
		DimInfo[] sortedByDim = new DimInfo[newMetaData.length];
		for (int i=0; i<newMetaData.length; i++) {
			DimInfo newDI = newMetaData[i];
			int dim = newDI.getDimension();
			if (sortedByDim[dim] != null)
				throw new IllegalArgumentException("SweepWidthDataElement.setDimensionData duplicate dimension " + dim);
			sortedByDim[dim] = newDI;
		}
		boolean needReindex = false;
		for (int i=0; i<sortedByDim.length; i++) {
			// The fid storage has to be rebuilt only when a dimension grows or changes from real
			// to complex. A shrink or a change to real keeps the existing fids.
			if (dimensions[i].getSize() <  sortedByDim[i].getSize())
				needReindex = true;
			boolean isComplex = sortedByDim[i].getDataMode() == ExperimentalCollectionMode.COMPLEX;
			if (isComplex && dimensions[i].getDataMode() == ExperimentalCollectionMode.REAL)
				needReindex = true;
			this.dimensions[i].setFrom(sortedByDim[i]);
		}
		if (needReindex)
			reindex();
	}

	/**
	 * This drops the data and the indexer. Indexed access needs beginDataAccess, which builds a
	 * new indexer, before it is used again.
	 */
	public void reindex() {
		this.fids.clear();
		this.indexer = null;
	}

	/**
	 * @return Value of persistentFid.
	 */
	@Override
	public boolean isPersistentFid() {
		return persistentFid;
	}

	/**
	 * @param persistentFid Value to assign to persistentFid.
	 */
	@Override
	public void setPersistentFid(boolean persistentFid) {
		this.persistentFid = persistentFid;
	}

	@Override
	public boolean isMetaDataOnly() {
		return metaDataOnly;
	}

	public void setMetaDataOnly(boolean metaDataOnly) {
		this.metaDataOnly = metaDataOnly;
		status = metaDataOnly ? status | DataControl.ONLY_METADATA : status & ~DataControl.ONLY_METADATA;
	}

	/**
	 * Clears status bits; clearing ONLY_METADATA marks the element as holding data.
	 * @param bits bits to clear, see {@link DataControl}
	 */
	public void clearStatusBit(int bits) {
		status &= ~bits;
		if ((bits & DataControl.ONLY_METADATA) != 0) {
			metaDataOnly = false;
		}
	}

	/**
	 * @return true when every dimension is sampled uniformly
	 */
	public boolean isUniform() {
		for (int d = 0; d < getNumberDimensions(); d++) {
			if (!isDimensionUniform(d)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param dimension zero-based dimension
	 * @return true when the dimension is sampled uniformly
	 */
	public boolean isDimensionUniform(int dimension) {
		checkDim(dimension, "isDimensionUniform");
		return uniform == null || uniform[dimension];
	}

	/**
	 * Marks a dimension as sampled uniformly, as a model of the data (for example after a
	 * reconstruction of non-uniform data).
	 * @param dimension zero-based dimension
	 */
	public void setModeledUniform(int dimension) {
		setModeledUniform(dimension, true);
	}

	/**
	 * @param dimension zero-based dimension
	 * @param isUniform whether the dimension is modeled as sampled uniformly
	 */
	public void setModeledUniform(int dimension, boolean isUniform) {
		checkDim(dimension, "setModeledUniform");
		if (uniform == null) {
			uniform = new boolean[getNumberDimensions()];
			Arrays.fill(uniform, true);
		}
		uniform[dimension] = isUniform;
	}

	/**
	 * Marks every dimension as sampled uniformly.
	 */
	public void setModeledAllUniform() {
		uniform = null;
	}

	/**
	 * @return sampling schedule of non-uniformly sampled data, or null
	 */
	public Schedule getSchedule() {
		return schedule;
	}

	/**
	 * @param schedule sampling schedule of the data
	 */
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	/**
	 * Takes a copy of the other element's data, which must have the same dimensions.
	 * @param source element to copy the Fids of
	 */
	public void copyFids(SweepWidthDataElement source) {
		if (source.getNumberDimensions() != getNumberDimensions()) {
			throw new IllegalArgumentException("wrong number dimensions SweepWidthDataElement.copyFids");
		}
		fids.clear();
		for (Fid f : source.fids) {
			Fid copy = new Fid(f.getSize());
			System.arraycopy(f.getValues(), 0, copy.getValues(), 0, f.getSize());
			copy.setIndex1(f.getIndex1());
			copy.setIndex2(f.getIndex2());
			copy.setIndex3(f.getIndex3());
			copy.setQuad0(f.getQuad0());
			copy.setQuad1(f.getQuad1());
			copy.setQuad2(f.getQuad2());
			copy.setQuad3(f.getQuad3());
			fids.add(copy);
		}
		setMetaDataOnly(source.isMetaDataOnly());
		setIndexer();
	}

	/**
	 * Takes the other element's legacies, uniformity, schedule and status bits, keeping its own
	 * ONLY_METADATA bit.
	 * @param source element of the same dimensions
	 */
	public void copyLegaciesUniformityAndState(SweepWidthDataElement source) {
		copyLegacies(source);
		uniform = source.uniform == null ? null : source.uniform.clone();
		schedule = source.schedule;
		status = (source.status & ~DataControl.ONLY_METADATA) | (status & DataControl.ONLY_METADATA);
	}

	/**
	 * {@inheritDoc}
	 * <br/>Takes the legacies, uniformity, state and a copy of the data of the predecessor.
	 */
	@Override
	public void acceptPredecessor(DataElement predecessor) {
		SweepWidthDataElement source = (SweepWidthDataElement) predecessor;
		copyLegaciesUniformityAndState(source);
		copyFids(source);
	}

	@Override
	public void setPortfolio(Portfolio p) {
		setPortfolioId(p.getId());
	}

	@Override
	public boolean isInDB() {
		return inDB;
	}

	@Override
	public void setInDB(boolean isInDB) {
		this.inDB = isInDB;
	}

	@Override
	public void setMetaDataOnly() {
		setMetaDataOnly(true);
	}

	/* Native type information */
	@Override
	public String getDescription() {
		if (dimensions == null)
			return "Unset uniform data set";
		return dimensions.length + "-D uniform data set";
	}

	@Override
	public String getFormat() {
		return IDENTIFICATION;
	}

	@Override
	public int getNumberDimensions() {
		if (dimensions == null)
			return 0;
		assert nAxis == dimensions.length : "SweepWidthDataElement.getNumberDimensions";
		return dimensions.length;
	}

	/**
	 * {@inheritDoc}
	 * @throws IllegalArgumentException index is too big
	 */
	public DataDimension getDimension(int i) throws IllegalArgumentException {
		checkDim(i, "getDimension");
		return dimensions[i];
	}

	private void checkDim(int i, String methodName)
			throws IllegalArgumentException {
		// Only the upper bound is checked here.
		if (i >= getNumberDimensions())
			throw new IllegalArgumentException("index " + i
					+ " invalid, must be less than " + getNumberDimensions()
					+ " on call to " + getClass().getName() + "."
					+ methodName);
	}

    @Override
	public Integer getPortfolioId() {
        return portfolioId;
    }

    @Override
	public void setPortfolioId(Integer portfolioId) {
        this.portfolioId = portfolioId;
    }

    @Override
	public Integer getId() {
        return id;
    }

    @Override
	public void setId(Integer id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

	@Override
	public DataElement postRestore(DataAccess da) throws Exception {
		Collection<DataDimension> dds = da.getCollection(DataDimension.class,
				this.portfolioId, this.id);
		int nd = dds.size();
		this.dimensions = new DataDimension[nd];
		buildLegacies(nd);
		for (DataDimension dd: dds) {
			// Rows can arrive in any order, so each one is placed by its own dimension number.
			// That number must lie in the range 0..nd-1.
			dd.setOwner(this);
			int d = dd.getDimension();
			assert d >= 0;
			assert d < nd;
			this.dimensions[d] = dd;
		}


		Collection<Fid> fidCollection;
		if (this.persistentFid)
			fidCollection = da.getCollection(Fid.class,
					this.portfolioId, this.id);
		else {
			fidCollection = new ArrayList<Fid>();
			// metaDataOnly must be set according to fidCollection size
		}

		// The element counts as metadata-only exactly when no fids were loaded, which always
		// happens when persistentFid is false.
		this.metaDataOnly = fidCollection.size() == 0;
		for (Fid f: fidCollection)
			this.fids.add(f.getId(), f);
		// The indexer is built only after dimensions and fids are in place, because its
		// constructor reads both.
		setIndexer();
		return super.postRestore(da);
	}

	@Override
	public void preDelete(DataAccess da) throws Exception {
		for (SingleFid f: fids)
			da.delete(f);
		for (DataDimension d: this.dimensions)
			da.delete(d);
	}

	@Override
	public void postStore(DataAccess da) throws Exception {
		assert this.dimensions.length > 0 : "non-zero number of dimensions";
		DataDimension dd = this.dimensions[0];
		dd.setPortfolioId(this.portfolioId);
		dd.setSpectrumId(this.id);
		dd.setDimension(0);
		// Deleting with dimension 0 as the proxy clears every stored dimension row of this
		// spectrum before all of them are reinserted. The remaining dimensions are only inserted.
		da.deleteCollection(dd);
		da.insert(dd);
		for (int i=1; i<this.dimensions.length; i++) {
			dd = this.dimensions[i];
			dd.setPortfolioId(this.portfolioId);
			dd.setSpectrumId(id);
			dd.setDimension(i);
			da.insert(dd);
		}
		Fid deleteProxy = new Fid();
		deleteProxy.setPortfolioId(portfolioId);
		deleteProxy.setSpectrumId(id);
		// All stored fids of this spectrum are removed before storeFid writes the current ones, so
		// a shorter fid list leaves no stale rows.
		da.deleteCollection(deleteProxy);
		storeFid(da);
		super.postStore(da);
		if (lg.isDebugEnabled()) {
			SingleFid first = this.fids.firstElement();
			float f = first.getValue(0);
			lg.debug("first point value of " + first + " is " + f);

		}
	}

	private void storeFid(DataAccess da) throws Exception {
		if (this.persistentFid) {
			int i = 0;
			for (Fid f: fids) {
				f.setPortfolioId(portfolioId);
				f.setSpectrumId(id);
				// Ids are renumbered in vector order. postRestore relies on this when it adds fids
				// by index.
				f.setId(i++);
				da.insert(f);
			}
		}
	}

	private String us() {
		return getClass().getName();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataSet [comment=");
		builder.append(this.comment);
		builder.append(", portfolioId=");
		builder.append(this.portfolioId);
		builder.append(", dimensions=");
		builder.append(Arrays.toString(this.dimensions));
		builder.append(", id=");
		builder.append(this.id);
		builder.append("]");
		return builder.toString();
	}

	/** Set coordinate for a dimension */
	public void setIndex(int dimension, int coordinate) {
		crd[dimension] = coordinate;
	}

	/** get coordinate for a dimension
	 * @param dimension dimension
	 * @return coordinate
	 */
	public int getIndex(int dimension) {
		return crd[dimension];
	}

	/** set phase for a dimension */
	public void setPhase(int dimension, Quadrature p) {
		phs[dimension] = p;
	}

	public Quadrature getPhase(int dimension) {
		return phs[dimension];
	}

	/**
	 * Link this data to the coordinate vector
	 * @param dataSetCoordinates source data
	 */
	public void set(DataSetCoordinates dataSetCoordinates) throws AssertionError {
		assert getNumberAxes() == dataSetCoordinates.getNumberDimensions();
		for (int i=0; i<nAxis; i++) {
			DimensionCoordinate dc = dataSetCoordinates.get(i);
			crd[i] = dc.index;
			phs[i] = dc.quad;
		}
	}

	public DimInfo getDataByAxis(int axis) {
		return dimensions[axis];
	}

	public DataDimension getDataByDim(int dimension) {
		return dimensions[dimension];
	}

	public DimInfo[] getDimensionData() {
		// This result is cached once. Later changes to the length of dimensions do not refresh it.
		if (dimensionsAsDimInfo == null) {
			dimensionsAsDimInfo = new DimInfo[getNumberDimensions()];
			for (int i=0; i<getNumberDimensions(); i++)
				dimensionsAsDimInfo[i] = dimensions[i];
		}
		return dimensionsAsDimInfo;
	}

	public int getNumberAxes() {
		assert nAxis == dimensions.length : "SweepWidthDataElement.getNumberAxes";
		return nAxis;
	}

    /**
     * The comment is trimmed, ISO control characters are removed, and the result is cut to
     * COMMENT_LENGTH characters. Null becomes the empty string, so the field is never null.
     */
    public void setComment(String newComment) {
    	if (newComment != null) {
    		String trimmed = newComment.trim();
    		StringBuffer sb = new StringBuffer();
    		for (int i=0; i<trimmed.length(); i++) {
    			char c = trimmed.charAt(i);
    			if (! Character.isISOControl(c))
    				sb.append(c);
    		}
    		this.comment = sb.toString();
    	} else
        this.comment = "";
    	if (comment.length() > COMMENT_LENGTH)
    		comment = comment.substring(0, COMMENT_LENGTH);
	}

	public NumericStorageType getSourceDataType() {
		return sourceDataType;
	}

	public void setSourceDataType(NumericStorageType sourceDataType) {
		this.sourceDataType = sourceDataType;
	}

	public Map<String, String> supplementalMetadata() {
		// A copy is returned, so callers cannot change the stored map through it. putSupplemental
		// is the way to change it.
		return new HashMap<String, String>(supplemental);
	}

	public void putSupplemental(String key, String value) {
		this.supplemental.put(key, value);
	}

	public SizeDescription sizeAndDescription() {
		NumberFormat nf = NumberFormat.getInstance();
		StringBuffer sizeInfo = new StringBuffer("Data size, not including skip bytes, is " + CodeUtil.NEWLINE);
		// The size is the product over the axes of length times numbers per point. For example,
		// 512 complex points by 256 real points gives 1024*256 = 262144 values.
		int size = 1;
		for (int i=0; i<getNumberAxes(); i++) {
			sizeInfo.append("\tdimension " + i + ": ");
			DimInfo di = getDataByDim(i);
			int lgth = di.getSize();
			ExperimentalCollectionMode mode = di.getDataMode();
			int numbers = lgth * mode.NUMBERS_PER_DATA_POINT;
			sizeInfo.append("size " + nf.format(lgth)
                    + " of type " + mode.name()
                    + " with " + mode.NUMBERS_PER_DATA_POINT
                    + " numbers per data point = " + nf.format(numbers)
                    + CodeUtil.NEWLINE);
			size *= lgth * mode.NUMBERS_PER_DATA_POINT;
		}
		sizeInfo.append("Total size: " + size + " values");
		return new SizeDescription(size, sizeInfo.toString());
	}

	public void setIndexedValue(float value) {
		assert this.indexer != null;
		indexer.setIndexedValue(value);
	}

	public float getIndexedValue() {
		assert this.indexer != null;
		return indexer.getIndexedValue();
	}

	public MinMax findMinMax() {
		MinMax rval = new MinMax();
		for (Fid fid: this.fids)
			for (float f: fid.getValues())
				rval.evaluate(f);
		return rval;
	}

	public void scale(double scaleFactor) {
		for (Fid fid: this.fids)
			for (int i=0; i < fid.getSize(); i++)  {
				// The product is computed in double and then narrowed back to float.
				float newvalue = (float) (fid.getValue(i) * scaleFactor);
				fid.setValue(i, newvalue);
			}
	}

	@Override
	public SingleFid getFirstFid() {
		return fidForDimension(activeDimension);
	}

	/**
	 * {@inheritDoc}
	 * <br/>The Fid along the first dimension through the context's coordinates; null when there
	 * is no data.
	 */
	@Override
	public SingleFid getFirstFid(DataSetCoordinates context) {
		if (isMetaDataOnly() || indexer == null || virtual)
			return null;
		return getFid(context);
	}

	@Override
	public String firstFidDescription() {
		SingleFid f = getFirstFid();
		if (f == null)
			return "no data";
		return "dimension " + (activeDimension + 1) + ", " + f.getSize() + " points";
	}

	/**
	 * @return the value at the coordinates
	 */
	public float get(DataSetCoordinates coords) {
		set(coords);
		return getIndexedValue();
	}

	/**
	 * Sets the value at the coordinates.
	 */
	public void set(DataSetCoordinates coords, float value) {
		set(coords);
		setIndexedValue(value);
	}

	/**
	 * @return the Fid along the first dimension that holds the value at the coordinates, or null
	 */
	public Fid getFid(DataSetCoordinates coords) {
		set(coords);
		for (Fid f : fids) {
			if (f.getQuad0() == phs[0]
					&& (nAxis < 2 || (f.getIndex1() == crd[1] && f.getQuad1() == phs[1]))
					&& (nAxis < 3 || (f.getIndex2() == crd[2] && f.getQuad2() == phs[2]))
					&& (nAxis < 4 || (f.getIndex3() == crd[3] && f.getQuad3() == phs[3])))
				return f;
		}
		return null;
	}

	/**
	 * This returns null for metadata-only, unindexed or virtual data. Callers must handle null.
	 */
	public SingleFid fidForDimension(int dimension) {
		if (isMetaDataOnly())
			return null;
		if (indexer == null)
			return null;
		if (virtual)
			return null;
		if (dimension == 0)
			return indexer.firstFid();
		else
			return buildFid(dimension);
	}

	/**
	 * This builds a copy of the line along dimension d by walking the coordinates and reading each
	 * value. Any failure is logged at debug level and gives null.
	 */
	private SingleFid buildFid(int d) {
		try {
			assert d != 0;

			int length = dimensions[d].getSize();
			FidFiller fid = new FidFiller(length);
			DataSetCoordinates dsc = new DataSetCoordinates(this);
			CoordinateAdvancer advancer = AdvancerLibrary.createChain();
			advancer = AdvancerLibrary.real(d, length, advancer);
			advancer.advance(fid, dsc);
			return fid;
		} catch (Exception e) {
			if (lg.isDebugEnabled())
				lg.debug("building fid on dimension " + d, e);
			return null;
		}
	}

	private class FidFiller extends UtilityFid implements CoordinatesUser {
		int counter = 0;


		private FidFiller(int size) {
			super(size);
		}

		public void apply(DataSetCoordinates coords) throws IOException, UnexpectedDataException {
			assert expectedAdvance(coords, counter);
			// Reading through the indexer moves this element's shared crd and phs cursor to each
			// visited coordinate.
			SweepWidthDataElement.this.set(coords);
			float value = indexer.getIndexedValue();
			super.setValue(counter++, value);
		}

	}

	/**
	 * Strategy interface implemented by data dimplementation
	 */
	protected interface Indexer {

		/** Set a value for the current coordinate
		 * @param value value to set to
		 */
		void setIndexedValue (float value);

		/** Get the value at the current coordinate
		 * @return current value
		 */
		float getIndexedValue ();

		/**
		 * @return first fid
		 */
		Fid firstFid();

	}
	
	

	/**
	 * Check whether we have the expected coordinates
	 * @param dsc Coordinates we actually have
	 * @param index Coordinate expected
	 * @return whether coordinates were correct
	 */
	private boolean expectedAdvance(DataSetCoordinates dsc, int index) {
		// The coordinate checked is the one on the active dimension, compared with the count of
		// values filled so far.
		DimensionCoordinate dc = dsc.get(activeDimension);
		if (dc.index == index)
			return true;
		return false;
	}

	@Override
	public void setDirty() {
		this.dirty = true;
	}

	/**
	 * Call after setting dimensions in constructor or database restore
	 */
	private void setIndexer () {
		// nAxis is set here so the assertions that compare it with dimensions.length hold after
		// construction or restore. Only 1 to 4 dimensions are supported.
		nAxis = this.dimensions.length;
		switch (nAxis) {
		case 1:
			indexer = new Indexer1D();
			break;
		case 2:
			indexer = new Indexer2D();
			break;
		case 3:
			indexer = new Indexer3D();
			break;
		case 4:
			indexer = new Indexer4D();
			break;
		default:
			throw new IllegalArgumentException("SweepWidthDataElement.setIndexer " + nAxis + " dimensions invalid");
		}
	}

	void invalidateIndexer() {
		indexer = null;
		fids.clear();
	}

	/**
	 * Class to handle vectors of dimension one
	 */
	protected class Indexer1D implements Indexer {
		private Fid [] fidarray = new Fid[2];

		/**
		 * Create indexer for 1 dimension uniform data set
		 */
		public Indexer1D() {
			assert dimensions.length == 1;
			assert fids.size() <= 2;
			// Restored fids are placed by their dimension-0 quadrature, so at most one real and
			// one imaginary fid exist.
			for (Fid fid: fids) {
				int offset = fid.getQuad0().idx;
				fidarray[offset] = fid;
			}
			// Fids are created only when none were restored. A complex dimension gets a second,
			// imaginary fid.
			if (! fids.isEmpty())
				return;
			int dim0Size = dimensions[0].getSize();
			Fid f = new Fid(dim0Size);
			fids.add(f);
			f.setQuad0(Quadrature.REAL);
			fidarray[0] = f;

			if (dimensions[0].getDataMode() == ExperimentalCollectionMode.COMPLEX) {
				f = new Fid(dim0Size);
				fids.add(f);
				f.setQuad0(Quadrature.IMAGINARY);
				fidarray[1] = f;
			}
		}

		@Override
		public void setIndexedValue(float value) {
			Fid fid = fidarray[phs[0].idx];
			fid.setValue(crd[0], value);
		}

		@Override
		public float getIndexedValue() {
			Fid fid = fidarray[phs[0].idx];
			return fid.getValue(crd[0]);
		}

		@Override
		public Fid firstFid() {
			return fidarray[0];
		}
	}

	/**
	 * Class to handle 2 dimension matrices
	 */
	protected class Indexer2D implements Indexer {
		private Fid [][] fidarray = new Fid[2][];
		private int dim1Size;

		/**
		 * Create indexer for 2 dimensional uniform data set
		 */
		public Indexer2D() {
			assert dimensions.length == 2;
			dim1Size = dimensions[1].getSize();
			int d1total = dimensions[1].getTotalPoints();
			// The imaginary slice is allocated only when dimension 0 is complex. A lookup with an
			// imaginary phase on dimension 0 therefore needs that mode.
			fidarray[Quadrature.REAL.idx] = new Fid[d1total];
			if (dimensions[0].getDataMode() == ExperimentalCollectionMode.COMPLEX)
				fidarray[Quadrature.IMAGINARY.idx] = new Fid[d1total];

			for (Fid fid: fids) {
				// Rows for dimension 1 hold all real entries first and then all imaginary entries.
				// With dim1Size 8, row 3 of the imaginary half is at 3 + 1*8 = 11.
				int offset = fid.getIndex1() + (fid.getQuad1().idx * dim1Size);
				fidarray[fid.getQuad0().idx][offset] = fid;
			}
			if (! fids.isEmpty())
				return;

			/*
			 *  Build fids needed for this indexing if the indexer is being set up in a storage mode. 
			 *  This will store rows.  Oddly, this will work for a 2D frequency domain spectrum. You are 
			 *  treating the second dimension of the data set as the fids of the frequency domain spectrum,
			 *  messing up the "fid" name a little the storage is right.
			 */
			int dim0Size = dimensions[0].getSize();
			// Quadrature.values() order must match idx for the slice number to match the fid's
			// quad0. The assert checks this.
			for (int q=0; q < fidarray.length; q++) {
				Fid [] slice = fidarray[q];
				Quadrature quad0 = Quadrature.values()[q];
				assert quad0.idx == q;
				if (slice == null)
					continue;
				for (int i=0; i < dim1Size; i++) {
					Fid f = new Fid(dim0Size);
					f.setQuad0(quad0);
					f.setIndex1(i);
					f.setQuad1(Quadrature.REAL);
					slice[i] = f;
					fids.add(f);
				}
				if (dimensions[1].getDataMode() == ExperimentalCollectionMode.COMPLEX)
					for (int i=0; i < dim1Size; i++) {
						Fid f = new Fid(dim0Size);
						f.setQuad0(quad0);
						f.setIndex1(i);
						f.setQuad1(Quadrature.IMAGINARY);
						slice[i + dim1Size] = f;
						fids.add(f);
					}
			}
		}

		@Override
		public void setIndexedValue(float value) {
			// This uses the same row layout as the constructor. phs[0] picks the real or imaginary
			// slice, and crd[0] is the point within the fid.
			Fid fid = fidarray[phs[0].idx]
			                   	  [crd[1] + (phs[1].idx * dim1Size)];
			fid.setValue(crd[0], value);
		}

		@Override
		public float getIndexedValue() {
			Fid fid = fidarray[phs[0].idx]
			                   	  [crd[1] + (phs[1].idx * dim1Size)];
			return fid.getValue(crd[0]);
		}

		@Override
		public Fid firstFid() {
			return fidarray[0][0];
		}
	}

	/**
	 * Class to handle 3 dimension cube
	 */
	protected class Indexer3D implements Indexer {
		private Fid [] [][] fidarray = new Fid[2] [][];
		private int dim0Size;
		private int dim1Size;
		private int dim2Size;

		private void fillSubArray12(Fid[][] subarray) {
			int d2total = dimensions[2].getTotalPoints();
			for (int i=0; i < subarray.length; i++)
				subarray[i] = new Fid[d2total];
		}

		/**
		 * Create indexer for 3D uniform data set
		 */
		public Indexer3D() {
			assert dimensions.length == 3;
			dim0Size = dimensions[0].getSize();
			dim1Size = dimensions[1].getSize();
			dim2Size = dimensions[2].getSize();
			int d1total = dimensions[1].getTotalPoints();
			fidarray[Quadrature.REAL.idx] = new Fid[d1total][];
			fillSubArray12(fidarray[Quadrature.REAL.idx]);
			if (dimensions[0].getDataMode() == ExperimentalCollectionMode.COMPLEX) {
				fidarray[Quadrature.IMAGINARY.idx] = new Fid[d1total][];
				fillSubArray12(fidarray[Quadrature.IMAGINARY.idx]);
			}

			for (Fid fid: fids) {
				// Both the dimension 1 offset and the dimension 2 offset put the real half first
				// and then the imaginary half, the same as in the 2D layout.
				int offset1 = fid.getIndex1() + (fid.getQuad1().idx * dim1Size);
				int offset2 = fid.getIndex2() + (fid.getQuad2().idx * dim2Size);
				fidarray[fid.getQuad0().idx][offset1][offset2] = fid;
			}
			if (! fids.isEmpty())
				return;
			/*
			 *  Build fids needed for this indexing if the indexer is being set up in a storage mode. 
			 *  This will store rows.  Oddly, this will work for a 2D frequency domain spectrum. You are 
			 *  treating the second dimension of the data set as the fids of the frequency domain spectrum,
			 *  messing up the "fid" name a little the storage is right.
			 */
			for (int q=0; q < fidarray.length; q++) {
				Fid [][] slice = fidarray[q];
				Quadrature quad0 = Quadrature.values()[q];
				assert quad0.idx == q;
				if (slice == null)
					continue;
				// The shared phs and crd cursor is used as scratch while the fids are built. After
				// construction it holds the last built position, not the caller's position.
				phs[0] = quad0;
				createSubArray(slice);
			}
		}

		/**
		 * This fills one dimension-0 quadrature slice: the real rows of dimension 1, and then the
		 * imaginary rows only if dimension 1 is complex.
		 */
		private void createSubArray(Fid[][] slice2D) {
			phs[1] = Quadrature.REAL;
			for (int index1=0; index1 < dim1Size; index1++) {
				crd[1] = index1;
				createSubArray(slice2D[index1]);
			}
			if (dimensions[1].getDataMode() == ExperimentalCollectionMode.COMPLEX) {
				phs[1] = Quadrature.IMAGINARY;
				int offset = dim1Size;
				for (int index1=0; index1 < dim1Size; index1++) {
					crd[1] = index1;
					createSubArray(slice2D[index1 + offset]);
				}
			}
		}

		/**
		 * This fills one row of dimension 2, real first and then imaginary at an offset of
		 * dim2Size. Each fid is labelled with the current phs and crd[1].
		 */
		private void createSubArray(Fid[] slice) {
			for (int index2=0; index2 < dim2Size; index2++) {
				Fid f = new Fid(dim0Size);
				fids.add(f);
				f.setQuad0(phs[0]);
				f.setQuad1(phs[1]);
				f.setQuad2(Quadrature.REAL);
				f.setIndex1(crd[1]);
				f.setIndex2(index2);
				slice[index2] = f;
			}
			if (dimensions[2].getDataMode() == ExperimentalCollectionMode.COMPLEX) {
				int offset = dim2Size;
				for (int index2=0; index2 < dim2Size; index2++) {
					Fid f = new Fid(dim0Size);
					fids.add(f);
					f.setQuad0(phs[0]);
					f.setQuad1(phs[1]);
					f.setQuad2(Quadrature.IMAGINARY);
					f.setIndex1(crd[1]);
					f.setIndex2(index2);
					slice[index2 + offset] = f;
				}
			}
		}

		@Override
		public void setIndexedValue(float value) {
			int index1 = crd[1] + (phs[1].idx * dim1Size); 
			int index2 = crd[2] + (phs[2].idx * dim2Size);
			Fid fid = fidarray[phs[0].idx][index1][index2];
			fid.setValue(crd[0], value);
		}

		@Override
		public float getIndexedValue() {
			int index1 = crd[1] + (phs[1].idx * dim1Size); 
			int index2 = crd[2] + (phs[2].idx * dim2Size);
			Fid fid = fidarray[phs[0].idx][index1][index2];
			return fid.getValue(crd[0]);
		}

		@Override
		public Fid firstFid() {
			return fidarray[0][0][0];
		}

	}

	/**
	 * Class to handle 4 dimension cube
	 */
	protected class Indexer4D implements Indexer, CoordinatesUser {
		
		private Fid [] [] fidarray;
		private int dim0Size;
		private int dim2Size;
		private int upperQuadSize;
		private int lowerQuadSize;

		/** Build table indirectly in apply */
		public Indexer4D() {
			assert dimensions.length == 4;
			this.dim0Size = dimensions[0].getSize();
			int dim1Size = dimensions[1].getSize();
			this.dim2Size = dimensions[2].getSize();
			int dim3Size = dimensions[3].getSize();
			this.upperQuadSize = quadSize(dimensions[2].getDataMode(),
					dimensions[3].getDataMode());
			this.lowerQuadSize = 	quadSize(dimensions[0].getDataMode(),
					dimensions[1].getDataMode());
			int upperSize = dim2Size * dim3Size * upperQuadSize;
			int lowerSize = dim1Size * lowerQuadSize;
			fidarray = new Fid[upperSize][];
			for (int i=0; i<upperSize; i++)
				fidarray[i] = new Fid[lowerSize];
			for (Fid fid: fids) {
				int c1 = fid.getIndex1();
				int c2 = fid.getIndex2();
				int c3 = fid.getIndex3();
				Quadrature quad0 = fid.getQuad0();
				Quadrature quad1 = fid.getQuad1();
				Quadrature quad2 = fid.getQuad2();
				Quadrature quad3 = fid.getQuad3();
				// This is the same layout as apply and the lookup methods, so a restored fid lands
				// in the same cell that a freshly built one would.
				int upperIndex = ((c3 * dim2Size) + c2) * upperQuadSize + quadIndex(quad3, quad2, 2);
				int lowerIndex = (c1 * lowerQuadSize) + quadIndex(quad1, quad0, 0); 
				this.fidarray[upperIndex][lowerIndex] = fid;
			}

			if (! fids.isEmpty())
				return;

			// No fids were restored, so one empty fid is created for every coordinate. The
			// advancer chain visits the coordinates and calls apply for each one, which fills
			// fidarray and fids together.
			CoordinateAdvancer adv = new ChildApplicator();
			if (dimensions[0].getDataMode() == ExperimentalCollectionMode.COMPLEX)
				adv = new QuadratureAdvancer(0, adv);
			adv = AdvancerLibrary.forExperimentalCollectionMode(SweepWidthDataElement.this, 1, adv);
			adv = AdvancerLibrary.forExperimentalCollectionMode(SweepWidthDataElement.this, 2, adv);
			adv = AdvancerLibrary.forExperimentalCollectionMode(SweepWidthDataElement.this, 3, adv);

			DataSetCoordinates dsc = new DataSetCoordinates(4);
			try {
				adv.advance(this, dsc);
			} catch (Exception e) {
				// A failure here leaves fidarray only partly filled, so it is rethrown rather than
				// returned from as a usable indexer.
				throw new WorkflowBuilderProcessingException("Building SweepWidthDataElement 4D indexer", e);
			}
		}
		
		/**
		 * This gives the number of quadrature combinations for a pair of dimensions: 1 when both
		 * are real and 4 when both are complex.
		 */
		private final int quadSize(ExperimentalCollectionMode first, ExperimentalCollectionMode second) {
			return first.NUMBERS_PER_DATA_POINT * second.NUMBERS_PER_DATA_POINT;
		}

		/**
		 * Packs two quadratures into one slot number. The first one counts as many times as the
		 * dimension of the second has numbers per point, so with both complex the result runs from
		 * 0 to 3, and with the second real from 0 to 1.
		 */
		private final int quadIndex(Quadrature first, Quadrature second, int secondDimension) {
			return (dimensions[secondDimension].getDataMode().NUMBERS_PER_DATA_POINT * first.idx) + second.idx;
		}

		/*
		 * CoordinatesUser implementation: creates and registers the fid for each coordinate
		 */
		public void apply(DataSetCoordinates coords) throws IOException, UnexpectedDataException {
			DimensionCoordinate dc0 = coords.get(0);
			DimensionCoordinate dc1 = coords.get(1);
			DimensionCoordinate dc2 = coords.get(2);
			DimensionCoordinate dc3 = coords.get(3);

			// The 4D table is split into an upper index over dimensions 2 and 3 and a lower index
			// over dimension 1, and each cell holds one fid along dimension 0. With dim2Size 4,
			// both upper dimensions complex (upperQuadSize 4), c3=1, c2=2, quad3 imaginary and
			// quad2 real, the upper index is ((1*4)+2)*4 + (2*1+0) = 26. The build in apply, the
			// restore loop in the constructor and the get/set lookups must all use this same
			// formula.
			int upperIndex = ((dc3.index * dim2Size) + dc2.index) * upperQuadSize + quadIndex(dc3.quad, dc2.quad, 2);
			int lowerIndex = (dc1.index * lowerQuadSize) + quadIndex(dc1.quad, dc0.quad, 0);
			Fid f = new Fid(dim0Size);
			fidarray[upperIndex][lowerIndex] = f;
			f.setIndex1(dc1.index);
			f.setIndex2(dc2.index);
			f.setIndex3(dc3.index);
			f.setQuad0(dc0.quad);
			f.setQuad1(dc1.quad);
			f.setQuad2(dc2.quad);
			f.setQuad3(dc3.quad);
			fids.add(f);
		}

		@Override
		public void setIndexedValue(float value) {
			int upperIndex = ((crd[3] * dim2Size) + crd[2]) * upperQuadSize + quadIndex(phs[3], phs[2], 2);
			int lowerIndex = (crd[1] * lowerQuadSize) + quadIndex(phs[1], phs[0], 0);
			Fid f = fidarray[upperIndex][lowerIndex];
			f.setValue(crd[0], value);
		}

		@Override
		public float getIndexedValue() {
			int upperIndex = ((crd[3] * dim2Size) + crd[2]) * upperQuadSize + quadIndex(phs[3], phs[2], 2);
			int lowerIndex = (crd[1] * lowerQuadSize) + quadIndex(phs[1], phs[0], 0);
			Fid f = fidarray[upperIndex][lowerIndex];
			return f.getValue(crd[0]);
		}

		@Override
		public Fid firstFid() {
			return fidarray[0][0];
		}
	}

}
