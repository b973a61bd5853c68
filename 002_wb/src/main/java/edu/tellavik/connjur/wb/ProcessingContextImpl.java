/*
 * Wraps one data element as a ProcessingContext and returns it as the input element; it also
 * tells whether that element is the first data of its reconstruction.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.context.ProcessingContext;

public class ProcessingContextImpl implements ProcessingContext {

    private DataElement de;
    private final boolean firstData;

    public ProcessingContextImpl(final DataElement de) {
        this(de, false);
    }

    /**
     * @param firstData true if de is the data a loader produced, before any processing
     */
    public ProcessingContextImpl(final DataElement de, final boolean firstData) {
        this.de = de;
        this.firstData = firstData;
    }

    public DataElement inputDataElement() {
        return de;
    }

    public boolean isFirstData() {
        return firstData;
    }

}
