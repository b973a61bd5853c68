package edu.tellavik.connjur.wb.mdc;

import edu.tellavik.connjur.wb.ActorFactory;

public class MetaDataCorrectionCatalog {

	static public void load(ActorFactory actors) {
	    // Registers the Pipe and Rowland correction actors for one to four dimensions, each with
	    // the same value of 50.
	    int c = 50;
        actors.add(new MetaDataCorrectionPipeOne(), null, null, c);
        actors.add(new MetaDataCorrectionPipeTwo(), null, null, c);
        actors.add(new MetaDataCorrectionPipeThree(), null, null, c);
        actors.add(new MetaDataCorrectionPipeFour(), null, null, c);
        actors.add(new MetaDataCorrectionRowlandOne(), null, null, c);
        actors.add(new MetaDataCorrectionRowlandTwo(), null, null, c);
        actors.add(new MetaDataCorrectionRowlandThree(), null, null, c);
        actors.add(new MetaDataCorrectionRowlandFour(), null, null, c);
	}
	
	
}
