/*
 * Base for MaxEnt variants built with true; a dimension counts as supported only if the parent
 * accepts it and its size passes NMRMath.isFourierNumber.
 */
package edu.tellavik.connjur.wb.rowland.maxent;

import edu.tellavik.connjur.core.DimInfo;
import edu.tellavik.connjur.wb.NMRMath;

public class MaxEntUni extends MaxEnt {

	public MaxEntUni(int numDim) {
		super(numDim, true);
	}

	@Override
	protected boolean supported(DimInfo di) {
		if (!super.supported(di)) {
			return false;
		}
		return NMRMath.isFourierNumber(di.getSize());
	}

}
