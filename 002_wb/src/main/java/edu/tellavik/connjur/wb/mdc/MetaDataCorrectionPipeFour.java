/*
 * Pipe-syntax metadata correction with the dimension count fixed at four.
 */
package edu.tellavik.connjur.wb.mdc;

public class MetaDataCorrectionPipeFour extends MetaDataPipeN {

	public MetaDataCorrectionPipeFour() {
		super(4);
	}
	
    
}
