package edu.tellavik.connjur.core;

/**
 * One stored FID: the values along the direct dimension at one position (index and quadrature)
 * of the indirect dimensions, with the keys that store it in the database.
 */
public class Fid implements SingleFid {

	private Integer portfolioId;
	private Integer spectrumId;
	private Integer id;

	private int index1;
	private int index2;
	private int index3;

	private Quadrature quad0 = Quadrature.REAL;
	private Quadrature quad1 = Quadrature.REAL;
	private Quadrature quad2 = Quadrature.REAL;
	private Quadrature quad3 = Quadrature.REAL;

	private float[] values;

	/** number of transients summed into this FID */
	private short sampleCount;

	/** creates an empty FID, as needed for reconstruction from the database */
	public Fid() {
		this(0);
	}

	/** creates a FID of the given number of values, all zero */
	public Fid(int size) {
		values = new float[size];
	}

	public float getValue(int i) {
		return values[i];
	}

	public void setValue(int i, float value) {
		values[i] = value;
	}

	public int getSize() {
		return values.length;
	}

	public float[] getValues() {
		return values;
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	public Integer getPortfolioId() {
		return portfolioId;
	}

	public void setPortfolioId(Integer portfolioId) {
		this.portfolioId = portfolioId;
	}

	public Integer getSpectrumId() {
		return spectrumId;
	}

	public void setSpectrumId(Integer spectrumId) {
		this.spectrumId = spectrumId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getIndex1() {
		return index1;
	}

	public void setIndex1(int index1) {
		this.index1 = index1;
	}

	public int getIndex2() {
		return index2;
	}

	public void setIndex2(int index2) {
		this.index2 = index2;
	}

	public int getIndex3() {
		return index3;
	}

	public void setIndex3(int index3) {
		this.index3 = index3;
	}

	public Quadrature getQuad0() {
		return quad0;
	}

	public void setQuad0(Quadrature quad0) {
		this.quad0 = quad0;
	}

	public Quadrature getQuad1() {
		return quad1;
	}

	public void setQuad1(Quadrature quad1) {
		this.quad1 = quad1;
	}

	public Quadrature getQuad2() {
		return quad2;
	}

	public void setQuad2(Quadrature quad2) {
		this.quad2 = quad2;
	}

	public Quadrature getQuad3() {
		return quad3;
	}

	public void setQuad3(Quadrature quad3) {
		this.quad3 = quad3;
	}

	public void setSampleCount(short sampleCount) {
		this.sampleCount = sampleCount;
	}

	@Override
	public String toString() {
		return "Fid " + id + " [" + index1 + "," + index2 + "," + index3 + "] " + quad0.shortDesc + quad1.shortDesc
				+ quad2.shortDesc + quad3.shortDesc + " size " + getSize() + " samples " + sampleCount;
	}
}
