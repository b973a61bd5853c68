/*
 * Extends the shared metadata correction with one sign-alternation flag per dimension. The flag is
 * read from each input DimInfo after the base fields and written to each output DimData after
 * them. Its description labels it as using NMRPipe syntax.
 */
package edu.tellavik.connjur.wb.mdc;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.spectrumtranslator.DimData;
import edu.tellavik.connjur.wb.annotation.ConfigBoolean;

public class MetaDataPipeN extends MetaDataCorrectionN {

	@ConfigBoolean
	private Boolean[] signAlternation;
	
	protected MetaDataPipeN(int dims) {
		super(dims);
		// Sized after super(dims) so that numDim is already set.
		signAlternation = new Boolean[numDim];
	}

	public Boolean[] getSignAlternation() {
		return signAlternation;
	}

	@Override
	public String getDescription() {
		return "Adjust MetaData (NMRPipe syntax)";
	}

	@Override
	protected void readDimension(DimInfo di, int d) {
		super.readDimension(di, d);
		signAlternation[d] = di.isSignAlternation();
	}

	@Override
	protected void updateDimension(DimData dd, int d) {
		super.updateDimension(dd, d);
		dd.setSignAlternation(signAlternation[d]);
	}

}
