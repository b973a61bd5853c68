package edu.tellavik.connjur.wb.event;

import java.util.EventObject;

/**
 * An event that tells its listeners why it was fired.
 */
@SuppressWarnings("serial")
public abstract class ReasonEvent extends EventObject {

    public ReasonEvent(Object source) {
        super(source);
    }

    /**
     * @return why the event was fired; subclasses narrow the type
     */
    public abstract Object getReason();
}
