package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Fid;
import edu.tellavik.connjur.core.Quadrature;

/**
 * In-memory data set for the format tests, one slot per index and quadrature of each dimension;
 * also the DataSetFactory implementation that makes it.
 */
public class ArraySwDataSet implements SwDataSet {

	/** makes the data sets the readers fill, dimensions put in the order of their numbers */
	public static final DataSetFactory.Implementation FACTORY = new DataSetFactory.Implementation() {
		public SwDataSet create(DimInfo[] dimData, DataControl dataControl) {
			DimInfo[] ordered = new DimInfo[dimData.length];
			for (DimInfo di : dimData)
				ordered[di.getDimension()] = di;
			return new ArraySwDataSet(ordered);
		}
	};

	public final DimInfo[] dims;
	public final float[] values;
	private final DataSetCoordinates position;
	private String comment;
	private NumericStorageType sourceType;

	public ArraySwDataSet(DimInfo... dims) {
		this.dims = dims;
		int n = 1;
		for (DimInfo d : dims)
			n *= d.getTotalPoints();
		values = new float[n];
		position = new DataSetCoordinates(dims.length);
	}

	/** a dimension with the given values; the others stay at their defaults */
	public static DimData dim(int dimension, int size, boolean complex) {
		DimData d = new DimData();
		d.setDimension(dimension);
		d.setSize(size);
		d.setDataMode(complex ? ExperimentalCollectionMode.COMPLEX : ExperimentalCollectionMode.REAL);
		return d;
	}

	private int slot(DataSetCoordinates c) {
		int slot = 0;
		for (int d = dims.length - 1; d >= 0; d--) {
			int perPoint = dims[d].getDataMode().NUMBERS_PER_DATA_POINT;
			slot = slot * dims[d].getTotalPoints() + c.get(d).index * perPoint + c.get(d).quad.idx;
		}
		return slot;
	}

	public float get(DataSetCoordinates coords) {
		return values[slot(coords)];
	}

	public void set(DataSetCoordinates coords, float value) {
		values[slot(coords)] = value;
	}

	public int getNumberDimensions() {
		return dims.length;
	}

	public Fid getFid(DataSetCoordinates coords) {
		throw new UnsupportedOperationException();
	}

	public void putSupplemental(String key, String value) {
	}

	public void setIndex(int dim, int index) {
		position.get(dim).index = index;
	}

	public int getIndex(int dim) {
		return position.get(dim).index;
	}

	public void setPhase(int dim, Quadrature phase) {
		position.get(dim).quad = phase;
	}

	public Quadrature getPhase(int dim) {
		return position.get(dim).quad;
	}

	public void set(DataSetCoordinates dsc) {
		for (int d = 0; d < dims.length; d++) {
			setIndex(d, dsc.get(d).index);
			setPhase(d, dsc.get(d).quad);
		}
	}

	public void setIndexedValue(float value) {
		set(position, value);
	}

	public float getIndexedValue() {
		return get(position);
	}

	public int getNumberAxes() {
		return dims.length;
	}

	public DimInfo[] getDimensionData() {
		return dims;
	}

	public DimInfo getDataByDim(int dim) {
		return dims[dim];
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return comment;
	}

	public void setSourceDataType(NumericStorageType type) {
		sourceType = type;
	}

	public NumericStorageType getSourceDataType() {
		return sourceType;
	}

	public SizeDescription sizeAndDescription() {
		return new SizeDescription(values.length, dims.length + "-D test set");
	}
}
