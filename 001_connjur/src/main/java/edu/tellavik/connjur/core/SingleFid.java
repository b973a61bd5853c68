/*
 * Gives indexed access to float values of one chunk, with its size.
 */
package edu.tellavik.connjur.core;

/**
 * An interface for a single Fid chunk.
 */
public interface SingleFid {

    float getValue(int i);

    int getSize();
}
