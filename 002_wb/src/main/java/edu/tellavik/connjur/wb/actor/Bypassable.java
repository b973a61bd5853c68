package edu.tellavik.connjur.wb.actor;

/**
 * Marks an actor that the user may bypass, so that its input is passed on unchanged.
 */
public interface Bypassable {
}
