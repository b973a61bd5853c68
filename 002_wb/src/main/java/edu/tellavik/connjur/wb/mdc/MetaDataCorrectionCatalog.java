/*
 * Registers eight metadata-correction actors with the given ActorFactory: the Pipe-syntax and
 * Rowland-syntax variants for one, two, three and four dimensions. Each is passed null for the
 * second and third arguments, so the variants differ only in syntax and the dimension count fixed
 * by their constructors.
 */
package edu.tellavik.connjur.wb.mdc;

import edu.tellavik.connjur.wb.ActorFactory;

public class MetaDataCorrectionCatalog {

	static public void load(ActorFactory actors) {
	    // Registers the Pipe and Rowland correction actors for one to four dimensions, each with
	    // the same priority, 50.
	    int priority = 50;
        actors.add(new MetaDataCorrectionPipeOne(), null, null, priority);
        actors.add(new MetaDataCorrectionPipeTwo(), null, null, priority);
        actors.add(new MetaDataCorrectionPipeThree(), null, null, priority);
        actors.add(new MetaDataCorrectionPipeFour(), null, null, priority);
        actors.add(new MetaDataCorrectionRowlandOne(), null, null, priority);
        actors.add(new MetaDataCorrectionRowlandTwo(), null, null, priority);
        actors.add(new MetaDataCorrectionRowlandThree(), null, null, priority);
        actors.add(new MetaDataCorrectionRowlandFour(), null, null, priority);
	}
	
	
}
