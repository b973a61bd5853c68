package edu.tellavik.connjur.wb.annotation;

/**
 * Special editors a configuration field can ask for with {@link ConfigEditor}.
 */
public enum EditorType {
    /** choose an existing directory to read from */
    DIRECTORY_OPEN,
    /** choose a directory to write to */
    DIRECTORY_SAVE
}
