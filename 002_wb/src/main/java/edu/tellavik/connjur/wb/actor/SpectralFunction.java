package edu.tellavik.connjur.wb.actor;

import edu.tellavik.connjur.wb.DataDimension;
import edu.tellavik.connjur.wb.Function;
import edu.tellavik.connjur.wb.Legacy;

/**
 * An operation on one dimension of a spectrum that records itself in the dimension's Legacy.
 */
public interface SpectralFunction extends Function {

    /**
     * @param legacy what was done to the dimension so far
     * @param dd the dimension
     * @return true if the operation can be applied to the dimension
     */
    boolean isSupported(Legacy legacy, DataDimension dd);

    /**
     * Record the operation in the legacy of the dimension it was applied to.
     */
    void annotate(Legacy legacy);
}
