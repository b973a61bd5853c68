/*
 * Holds one dimension's description for a spectrum data set, optionally tied to an owning
 * SweepWidthDataElement. Registering a creator with DimData lets generic code build DataDimension
 * instances. setSize and setDataMode tell the owner to rebuild its indexer when a value really
 * changes. The portfolio and spectrum ids fall back to the owner's values while their own fields
 * are null.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.AnalysisDomain;
import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.core.ExperimentalCollectionMode;
import edu.tellavik.connjur.spectrumtranslator.DimData;

/** A data dimension for an array */
public class DataDimension extends DimData implements PersistentDimension {

    
	/** foreign key of Portfolio */
	private Integer portfolioId;
	
	/** foreign key of Spectrum */
	private Integer spectrumId;
	
	/** parent data, if exists.  null for table use */
	private SweepWidthDataElement owner;
	
	static {
		// Runs when the class loads, which init() forces, so DimData's creator yields this
		// subclass.
		creator = new Creator() {
			public DimData create() {
				return new DataDimension();
			}
		};
	}

    /**
     * A public no-argument constructor lets the registered creator and restore code build an empty
     * dimension. It has no owner, so its ids come only from the setters.
     */
    public DataDimension() { //needed for reconstruction
    	super();
    }
    
    public void setOwner(SweepWidthDataElement owner) {
    	this.owner = owner;
    }
    public DataDimension(DimInfo di, SweepWidthDataElement owner) {
    	this.owner = owner;
    	copy(di);
    }

	/* clear spectrumId and owner for the clone */
    @Override
    public DataDimension clone() {
    	DataDimension copy = new DataDimension();
    	try {
			copy = (DataDimension) super.clone();
    	} catch ( java.lang.CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
    	// The copy is detached. With owner cleared, getSpectrumId returns null until a new id or
    	// owner is set, and the copy's size or mode changes no longer invalidate the original
    	// owner's indexer.
    	copy.spectrumId = null;
    	copy.owner = null;
    	return copy;
    }

    @Override
	public void setSize(int size) {
		// The check runs before super.setSize so the old size is still visible. Setting the same
		// size, or having no owner, leaves the indexer alone.
		if ( owner != null && this.size != size) {
			owner.invalidateIndexer();
		}
		super.setSize(size);
	}

	/** {@inheritDoc} */
	@Override
	public void setDataMode(ExperimentalCollectionMode mode) {
		if ( owner != null && this.mode != mode) {
			owner.invalidateIndexer();
		}
		super.setDataMode(mode);
	}

	/** get the key for the mode */
    public String getMode() { return mode.toString();}

    /** set the mode from it's key code */
    public void setMode(String  mode) {this.mode = ExperimentalCollectionMode.valueOf(mode);}

	/** get the key for the domain */
	public String getDomain() { return domain.toString();}

	/** set the domain from its key */
	public void setDomain(String domain) {setDomain(AnalysisDomain.valueOf(domain));}

	/** {@inheritDoc} */
	public Integer getPortfolioId() {
		// A locally set id wins; only a null one defers to the owner, and with neither set the
		// result is null.
		if ( portfolioId == null && owner != null) {
			return owner.getPortfolioId();
		}
		return portfolioId;
	}

	/** {@inheritDoc} */
	public void setPortfolioId(Integer portfolioId) {
		this.portfolioId = portfolioId;
	}

	/** {@inheritDoc} */
	public int getDimension() {
		return dimension;
	}

	/** {@inheritDoc} */
	public void setDimension(Integer dimension) {
		this.dimension = dimension;
	}

	/** {@inheritDoc} */
	public Integer getSpectrumId() {
		// Same fallback as the portfolio id, except that the owner's own row id stands in for the
		// spectrum id.
		if (spectrumId == null && owner != null) {
			return owner.getId();
		}
		return spectrumId;
	}

	/** {@inheritDoc} */
	public void setSpectrumId(Integer spectrumId) {
		this.spectrumId = spectrumId;
	}

	/** called to force class initialization, which registers the creator */
	public static void init() {}

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DataDimension [carrierPPM=");
		builder.append(carrierPPM);
		builder.append(", porfolioId=");
		builder.append(portfolioId);
		builder.append(", dimension=");
		builder.append(dimension);
		builder.append(", domain=");
		builder.append(domain);
		builder.append(", firstOrder=");
		builder.append(firstOrderPhase);
		builder.append(", mode=");
		builder.append(mode);
		builder.append(", name=");
		builder.append(name);
		builder.append(", negateImaginaries=");
		builder.append(negateImaginaries);
		builder.append(", signAlternation=");
		builder.append(signAlternation);
		builder.append(", size=");
		builder.append(size);
		builder.append(", spectralFrequency=");
		builder.append(spectralFrequency);
		builder.append(", spectrumId=");
		builder.append(spectrumId);
		builder.append(", sweepWidth=");
		builder.append(sweepWidth);
		builder.append(", zeroOrder=");
		builder.append(zeroOrderPhase);
		builder.append(", first scale point =");
		builder.append(firstScalePoint);
		builder.append("]");
		return builder.toString();
	}
}
