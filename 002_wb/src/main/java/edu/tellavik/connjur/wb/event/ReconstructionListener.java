/*
 * Callback that a Reconstruction's listeners implement to hear its ReconstructionEvents.
 */
package edu.tellavik.connjur.wb.event;

import java.util.EventListener;

/**
 * Listens to a Reconstruction.
 */
public interface ReconstructionListener extends EventListener {
    void reconstructionChanged(ReconstructionEvent event);
}
