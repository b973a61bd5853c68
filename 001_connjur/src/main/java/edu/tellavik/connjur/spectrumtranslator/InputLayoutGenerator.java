package edu.tellavik.connjur.spectrumtranslator;

import java.io.IOException;

/**
 * Generates an InputLayoutDesc if given a Object
 */

public interface InputLayoutGenerator<T> {

    /** take an object(usually cmdline args or a file, with other params) and generates an InputLayoutDesc
     *
     * @param o the object to use to generare an InputLayoutDesc
     *
     * @return an InputLayoutDesc
     */
    public InputLayoutDesc generateLayout(T o) throws UnexpectedDataException, IOException;
}
