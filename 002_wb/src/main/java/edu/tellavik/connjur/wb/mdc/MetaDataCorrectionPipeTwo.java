/*
 * Pipe-syntax metadata correction with the dimension count fixed at two.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionPipeTwo extends MetaDataPipeN {

	public MetaDataCorrectionPipeTwo() {
		super(2);
	}
	
    
}
