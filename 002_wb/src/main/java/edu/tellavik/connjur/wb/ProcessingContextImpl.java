/*
 * Wraps one data element as a ProcessingContext and returns it as the input element.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.context.ProcessingContext;

public class ProcessingContextImpl implements ProcessingContext {

    private DataElement de;

    public ProcessingContextImpl(final DataElement de) {
        this.de = de;
    }

    public DataElement inputDataElement() {
        return de;
    }

}
