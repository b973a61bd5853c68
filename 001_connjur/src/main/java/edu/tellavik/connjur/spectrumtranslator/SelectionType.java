package edu.tellavik.connjur.spectrumtranslator;

/**
 * Kind of selection a set of dimension labels offers. No kinds are defined yet.
 */
public enum SelectionType {
}
