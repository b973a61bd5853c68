/*
 * Rowland-syntax metadata correction with the dimension count fixed at three.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionRowlandThree extends MetaDataRowlandN {

	public MetaDataCorrectionRowlandThree() {
		super(3);
	}
	
    
}
