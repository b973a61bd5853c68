package edu.tellavik.connjur.wb;

/**
 * Keys under which one dimension of a stored data element is kept.
 */
public interface PersistentDimension {

	/** @return foreign key of the portfolio */
	public Integer getPortfolioId();

	/** @param portfolioId foreign key of the portfolio */
	public void setPortfolioId(Integer portfolioId);

	/** @return zero-based number of the dimension */
	public int getDimension();

	/** @param dimension zero-based number of the dimension */
	public void setDimension(Integer dimension);

	/** @return foreign key of the data element (spectrum) */
	public Integer getSpectrumId();

	/** @param spectrumId foreign key of the data element (spectrum) */
	public void setSpectrumId(Integer spectrumId);
}
