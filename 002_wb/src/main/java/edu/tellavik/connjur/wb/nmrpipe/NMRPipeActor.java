package edu.tellavik.connjur.wb.nmrpipe;

import edu.tellavik.connjur.wb.actor.ActiveDimensionActor;
import edu.tellavik.connjur.wb.actor.Bypassable;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.event.ActorEvent;

/**
 * An actor that applies one nmrPipe function along its active dimension. Its settings are the
 * options of the function. When background processing is on, a waiting one is run in the
 * background.
 */
public abstract class NMRPipeActor extends ActiveDimensionActor implements NMRPipeProcessingClient, Bypassable {

    protected NMRPipeActor() {
        super(null);
        setProcessState(ProcessState.WAITING_START);
    }

    @Override
    public boolean isToolInstalled() {
        return NMRPipeProcessor.isToolInstalled();
    }

    /**
     * The data nmrPipe produced becomes the output; listeners hear of it with
     * DATA_ELEMENT_CREATED, so that it also reaches the portfolio after the actor when the actor
     * runs in the background.
     */
    @Override
    public void subExecute(ExecutionContext context) throws Exception {
        outputDataElement = new NMRPipeProcessor(this).run(context);
        notifyListeners(ActorEvent.Reason.DATA_ELEMENT_CREATED);
    }
}
