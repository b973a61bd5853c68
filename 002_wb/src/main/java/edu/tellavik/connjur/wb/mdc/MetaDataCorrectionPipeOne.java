/*
 * Pipe-syntax metadata correction with the dimension count fixed at one.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionPipeOne extends MetaDataPipeN {

	public MetaDataCorrectionPipeOne() {
		super(1);
	}
	
    
}
