/*
 * Rowland-syntax metadata correction with the dimension count fixed at one.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionRowlandOne extends MetaDataRowlandN {

	public MetaDataCorrectionRowlandOne() {
		super(1);
	}
	
    
}
