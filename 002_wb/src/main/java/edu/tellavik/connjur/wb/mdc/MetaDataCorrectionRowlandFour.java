/*
 * Rowland-syntax metadata correction with the dimension count fixed at four.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionRowlandFour extends MetaDataRowlandN {

	public MetaDataCorrectionRowlandFour() {
		super(4);
	}
	
    
}
