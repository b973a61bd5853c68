package edu.tellavik.connjur.wb.actor;

import edu.tellavik.connjur.wb.Actor;
import edu.tellavik.connjur.wb.DataElement;

/**
 * An actor in the flow of data: it takes the data element of the portfolio before it and hands
 * its result to the portfolio after it.
 */
public abstract class FlowActor extends Actor {

    private boolean bypassed = false;

    /**
     * Take a new input; the result is then made from it.
     */
    public abstract void acceptInput(DataElement dataElement);

    /**
     * Join the actor to the input it reads and the output it fills, as restored.
     *
     * @param output null for an actor with {@link NoDataElementOutput}
     */
    public abstract void connect(DataElement input, DataElement output);

    /**
     * @return the data element the actor produces, or null
     */
    public abstract DataElement getResult();

    /**
     * @return the data element handed to the following portfolio; by default the result
     */
    public DataElement outputs() {
        return getResult();
    }

    /**
     * @param fullPath true to name files by their full path
     * @return the command line of the outside program the actor runs, for display; null if it runs
     *         none
     */
    public ExternalCommand currentClientCommand(boolean fullPath) {
        return null;
    }

    /**
     * @return true for the stand-in of a bypassed actor
     */
    public boolean isBypassActor() {
        return false;
    }

    /**
     * @return true if the user chose to skip this actor; its input is then passed on unchanged
     */
    public boolean isBypassed() {
        return bypassed;
    }

    public void setBypassed(boolean bypassed) {
        this.bypassed = bypassed;
    }

    @Override
    public FlowActor createAnother() {
        return (FlowActor) super.createAnother();
    }
}
