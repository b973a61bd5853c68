package edu.tellavik.connjur.wb.context;

/**
 * The actors related to the one being executed in its reconstruction.
 */
public interface ActorFamily {
}
