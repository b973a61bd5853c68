/*
 * Builds a MaxEnt with arguments 1 and false, and rejects any input whose dimension-0 size fails
 * NMRMath.isFourierNumber before using the inherited check.
 */
package edu.tellavik.connjur.wb.rowland.maxent;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.NMRMath;
import edu.tellavik.connjur.wb.context.ProcessingContext;

public class MaxEntNuOne extends MaxEnt {

	public MaxEntNuOne() {
		super(1, false);
	}

	@Override
	public Actor.CanProcess canProcess(ProcessingContext context) {
		int directSize = context.inputDataElement().getDataByDim(0).getSize();
		if (!NMRMath.isFourierNumber(directSize)) {
			return CanProcess.NOT_SUPPORTED;
		}
		return super.canProcess(context);
	}

}
