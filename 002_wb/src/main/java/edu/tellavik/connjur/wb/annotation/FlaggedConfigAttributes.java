package edu.tellavik.connjur.wb.annotation;

/**
 * Marks an actor whose configuration fields carry {@link Flags}.
 */
public interface FlaggedConfigAttributes {
}
