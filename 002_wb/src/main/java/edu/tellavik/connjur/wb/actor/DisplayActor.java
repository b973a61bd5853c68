package edu.tellavik.connjur.wb.actor;

import edu.tellavik.connjur.wb.context.InfoContext;

/**
 * An actor that shows data to the user; it is told about its reconstruction.
 */
public interface DisplayActor {
    void setInfo(InfoContext context);
}
