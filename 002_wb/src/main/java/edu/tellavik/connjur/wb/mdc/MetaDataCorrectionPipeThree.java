/*
 * Pipe-syntax metadata correction with the dimension count fixed at three.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionPipeThree extends MetaDataPipeN {

	public MetaDataCorrectionPipeThree() {
		super(3);
	}
	
    
}
