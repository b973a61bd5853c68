/*
 * Interface that declares only a LABEL string constant and no methods.
 */
package edu.tellavik.connjur.wb.st;

public interface Agilent {
    String LABEL = "Agilent / Varian"; //$NON-NLS-1$
}
