/*
 * The values lie in one float array addressed by a cursor: setIndex and setPhase, or set(coords),
 * fix an index and quadrature per dimension, and slot turns that cursor into the array position
 * that getIndexedValue and setIndexedValue use. get(coords) and set(coords, value) move the cursor
 * first and leave it there. The static dim helpers build DimData for tests, and install swaps the
 * DataSetFactory implementation so readers build these sets, which tests then cast.
 */
package edu.tellavik.connjur.spectrumtranslator;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.core.Fid;
import edu.tellavik.connjur.core.Quadrature;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory data set for tests of readers, writers and operators. The values lie in one array,
 * dimension 0 fastest, each complex point as its real then its imaginary number.
 * {@link #install()} makes DataSetFactory create these.
 */
public class MemoryDataSet implements SwDataSet {
	/**
	 * Copies of the given dimension data; public so tests can inspect them.
	 */
	public final DimData[] dims;
	/**
	 * Public so tests fill and compare the numbers directly.
	 */
	public final float[] values;
	/**
	 * Holds what readers put through putSupplemental; tests read keys from it.
	 */
	public final Map<String, String> supplemental = new HashMap<String, String>();
	/**
	 * Cursor index per dimension, used by slot.
	 */
	private final int[] index;
	/**
	 * Cursor quadrature per dimension, used by slot.
	 */
	private final Quadrature[] phase;
	private String comment;
	private NumericStorageType sourceType;

	public MemoryDataSet(DimInfo... dimInfo) {
		dims = new DimData[dimInfo.length];
		int n = 1;
		for (int d = 0; d < dimInfo.length; d++) {
			dims[d] = new DimData();
			dims[d].copy(dimInfo[d]);
			// The length is the product of each dimension's total points: 3 complex by 2 complex
			// gives 6 × 4 = 24 numbers.
			n *= dims[d].getTotalPoints();
		}
		values = new float[n];
		index = new int[dims.length];
		phase = new Quadrature[dims.length];
		for (int d = 0; d < dims.length; d++) {
			// Every dimension starts at the REAL quadrature.
			phase[d] = Quadrature.REAL;
		}
	}

	/** makes DataSetFactory create MemoryDataSets, dimensions put in the order of their numbers */
	public static void install() {
		DataSetFactory.setImplementation(new DataSetFactory.Implementation() {
			public SwDataSet create(DimInfo[] dimData, DataControl dataControl) {
				DimInfo[] ordered = new DimInfo[dimData.length];
				for (DimInfo di : dimData) {
					// Each DimInfo goes to the slot of its own dimension number, so the numbers
					// must run from 0 to length - 1; a number repeated leaves another slot null,
					// and one out of range throws ArrayIndexOutOfBoundsException.
					ordered[di.getDimension()] = di;
				}
				// The DataControl argument is not used.
				return new MemoryDataSet(ordered);
			}
		});
	}

	/** @return dimension data with the given size and mode; the rest stays at its defaults */
	public static DimData dim(int dimension, int size, boolean complex) {
		// Only dimension, size and mode are set.
		DimData d = new DimData();
		d.setDimension(dimension);
		d.setSize(size);
		d.setDataMode(complex ? ExperimentalCollectionMode.COMPLEX : ExperimentalCollectionMode.REAL);
		return d;
	}

	/** @return dimension data with the given size, mode, name and frequencies */
	public static DimData dim(int dimension, int size, boolean complex, String name, float sweepWidth,
			float spectralFrequency, float carrierPPM) {
		DimData d = dim(dimension, size, complex);
		d.setName(name);
		d.setSweepWidth(sweepWidth);
		d.setSpectralFrequency(spectralFrequency);
		d.setCarrierPPM(carrierPPM);
		return d;
	}

	/**
	 * Folds the cursor from the last dimension to the first: s = s × total points + index ×
	 * numbers per point + quadrature idx. For 3 complex by 2 complex with indexes (2, 1) and
	 * quadrature idx p0 and p1 this is (1 × 2 + p1) × 6 + 2 × 2 + p0.
	 */
	private int slot() {
		int s = 0;
		for (int d = dims.length - 1; d >= 0; d--) {
			int npd = dims[d].getDataMode().NUMBERS_PER_DATA_POINT;
			// An index outside the size, or a quadrature whose idx is not below the numbers per
			// point (such as a second component on a real dimension), throws before any array
			// access.
			if (index[d] < 0 || index[d] >= dims[d].getSize() || phase[d].idx >= npd) {
				throw new IndexOutOfBoundsException("dimension " + d + " index " + index[d] + " " + phase[d]);
			}
			s = s * dims[d].getTotalPoints() + index[d] * npd + phase[d].idx;
		}
		return s;
	}

	public void setIndex(int dim, int i) {
		index[dim] = i;
	}

	public int getIndex(int dim) {
		return index[dim];
	}

	public void setPhase(int dim, Quadrature q) {
		phase[dim] = q;
	}

	public Quadrature getPhase(int dim) {
		return phase[dim];
	}

	public void set(DataSetCoordinates dsc) {
		// Reads one coordinate per dimension, so dsc needs at least as many entries as the set has
		// dimensions.
		for (int d = 0; d < dims.length; d++) {
			index[d] = dsc.get(d).index;
			phase[d] = dsc.get(d).quad;
		}
	}

	public void setIndexedValue(float value) {
		values[slot()] = value;
	}

	public float getIndexedValue() {
		return values[slot()];
	}

	public float get(DataSetCoordinates coords) {
		set(coords);
		return getIndexedValue();
	}

	public void set(DataSetCoordinates coords, float value) {
		set(coords);
		setIndexedValue(value);
	}

	public Fid getFid(DataSetCoordinates coords) {
		// Any reader or writer that asks for a Fid fails with this set.
		throw new UnsupportedOperationException();
	}

	public void putSupplemental(String key, String value) {
		supplemental.put(key, value);
	}

	public int getNumberDimensions() {
		return dims.length;
	}

	public int getNumberAxes() {
		return dims.length;
	}

	public DimInfo[] getDimensionData() {
		// Copies the array but not the DimData objects, so changes to an element reach this set.
		return dims.clone();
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
		// The size is the count of numbers, not of complex points.
		return new SizeDescription(values.length, dims.length + "-D test set");
	}
}
