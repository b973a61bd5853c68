/*
 * Rowland-syntax metadata correction with the dimension count fixed at two.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionRowlandTwo extends MetaDataRowlandN {

	public MetaDataCorrectionRowlandTwo() {
		super(2);
	}
	
    
}
