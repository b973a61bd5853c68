package edu.tellavik.connjur.wb.context;

import edu.tellavik.connjur.wb.DataElement;

/**
 * What an actor is offered to process, asked in {@link edu.tellavik.connjur.wb.Actor#canProcess}.
 */
public interface ProcessingContext {

    /**
     * @return the data element the actor would receive
     */
    DataElement inputDataElement();

    /**
     * @return true if the data element is the first one of the reconstruction, as loaded
     */
    boolean isFirstData();
}
