/*
 * Replaces a real FlowActor in a workflow with one that does no work: it always reports COMPLETE
 * and SUCCESS and hands on its input data as its result. Identity and position values such as id,
 * branch, seq and workflow id are read from and written to the wrapped real actor. Listeners move
 * to the bypass on construction and go back through giveBackListeners. Operations that have no
 * meaning here, such as classnames, state strings, the dirty flag and createAnother, fail through
 * badCall.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.actor.FlowActor;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ActorListener;
import edu.tellavik.connjur.wb.event.NotificationEngine;

import java.lang.annotation.Annotation;

/**
 * Stands in for a real actor that is skipped: it reports itself complete and
 * passes its input through unchanged.
 */
public class BypassActor extends FlowActor {

    /**
     * Kept so its settings and listeners can be handed back; it is never executed by the bypass.
     */
    private FlowActor realActor;

    /**
     * Returned by both getResult and outputs; replaced by acceptInput and connect.
     */
    private DataElement passThrough = null;

    public BypassActor(FlowActor realActor, DataElement previous) {
        passThrough = previous;

        // the passed through data is treated as real, so drop its virtual flag
        if (passThrough != null && passThrough.isVirtual()) {
            // Cleared on the element itself, so the change is visible to every holder of that
            // element.
            passThrough.clearVirtual();
        }

        this.realActor = realActor;

        // a completed real actor is reset so it can run again later
        if (this.realActor.getProcessState() == ProcessState.COMPLETE){
            // Put back to WAITING_START so the real actor counts as not yet run.
            this.realActor.setProcessState(ProcessState.WAITING_START);
        }

        // take over the real actor's listeners
        this.takeListeners(this.realActor);
    }

    FlowActor getRealActor() {
        return realActor;
    }

    /**
     * return the listeners to the real actor
     */
    void giveBackListeners() {
        // Reverses the listener takeover done in the constructor.
        this.realActor.takeListeners(this);
    }
    
    @Override
    public void acceptInput(DataElement inputDataElement) {
        passThrough = inputDataElement;
        // Notifying lets listeners pick up the new pass-through data.
        notifyListeners(ActorEvent.Reason.DATA_HAS_CHANGED);
    }
    
    @Override
    public void connect(DataElement input, DataElement output) {
        // The real actor is still connected so its wiring stays current, but here the input, not
        // the output, becomes the result.
        realActor.connect(input, output);
        passThrough = input;
    }
    
    @Override
    public boolean isBypassActor() {
        return true;
    }
    
    @Override
    public boolean isToolInstalled() {
        return true;
    }
    
    @Override
    public void subExecute(ExecutionContext executionContext) throws Exception {
        // nothing to execute, input is passed through
    }
    
    @Override
    public DataElement getResult() {
        return passThrough;
    }

    @Override
    public CanProcess canProcess(ProcessingContext pc) {
        return realActor.canProcess(pc);
    }


    @Override
    public String getDescription() {
        return realActor.getDescription();
    }

    @Override
    public DataElement outputs() {
        return passThrough;
    }
    
    @Override
    public FlowActor createAnother() {
        return (FlowActor) badCall();
    }

    @Override
    public String getStoredClassname() {
        return (String) badCall();
    }

    @Override
    public void setStoredClassname(String classname) {
        badCall();
    }

    @Override
    public String helpUrlSuffix() {
        return realActor.helpUrlSuffix();
    }

    public String getCurrentDescription() {
        return realActor.getDescription();
    }
    
    @Override
    public int getBranch() {
        return realActor.getBranch();
    }
    
    @Override
    public String getClassname() {
        return (String) badCall();
    }
    
    @Override
    public Integer getId() {
        return realActor.getId();
    }

    @Override
    public int getParentBranch() {
        return realActor.getParentBranch();
    }

    @Override
    public int getSeq() {
        return realActor.getSeq();
    }

    @Override
    public String getStorename() {
        return realActor.getStorename();
    }
    
    @Override
    public Integer getWorkflowId() {
        return realActor.getWorkflowId();
    }

    @Override
    public ProcessState getProcessState() {
        // Always COMPLETE whatever the real actor's state; setProcessState below does nothing, so
        // this cannot change.
        return ProcessState.COMPLETE;
    }

    @Override
    protected void setProcessState(ProcessState pState) {
        // has fake state
    }

    
    @Override
    public Status getStatus() {
        return Status.SUCCESS;
    }

    @Override
    public String getStateString() {
        return (String) badCall();
    }

    @Override
    public void setStateString(String stateString) {
        badCall();
    }
    
    @Override
    public String helpUrl() {
        return super.helpUrl();
    }

    @Override
    public <T extends Annotation> T getFieldAnnotation(String fieldName,
            Class<T> clzz) {
        return super.getFieldAnnotation(fieldName, clzz);
    }
    
    @Override
    public boolean isPersistentDirty() {
        badCall();
        return false; 
    }
    
    @Override
    public void setPersistentDirty(boolean newVal) {
        badCall();
    }

    @Override
    public void addActorListener(ActorListener listener) {
        super.addActorListener(listener);
    }

    @Override
    public void removeActorListener(ActorListener listener) {
        super.removeActorListener(listener);
    }

    @Override
    public boolean isListenedTo() {
        return super.isListenedTo();
    }

    @Override
    public void notifyListeners(ActorEvent.Reason reason) {
        super.notifyListeners(reason);
    }

    @Override
    public void setNotificationEngine(
            NotificationEngine<ActorEvent, ActorListener> notificationEngine) {
        super.setNotificationEngine(notificationEngine);
    }

    @Override
    public void useDefaultNotificationEngine() {
        super.useDefaultNotificationEngine();
    }

    @Override
    public String getLastRunCommand() {
        // No command ever runs for the bypass, so there is none to report.
        return null;
    }

    @Override
    public void setLastRunCommand(String lastRunCommand) {
        badCall();
    }

    @Override
    protected void setError(String message) {
        super.setError(message);
    }

    @Override
    protected void setComplete() {
        // Only notifies listeners; the bypass has no state to change.
        notifyListeners(ActorEvent.Reason.STATE_CHANGE);
    }

    @Override
    public String errorMsg() {
        return super.errorMsg();
    }

    @Override
    public void setBranch(int branch) {
        realActor.setBranch(branch);
    }

    @Override
    public void setClassname(String classname) {
        realActor.setClassname(classname);
    }

    @Override
    public void setParentBranch(int parentBranch) {
        realActor.setParentBranch(parentBranch);
    }

    @Override
    public void setSeq(int seq) {
        realActor.setSeq(seq);
    }

    @Override
    public void setWorkflowId(Integer workflowId) {
        realActor.setWorkflowId(workflowId);
    }
    
    @Override
    public String toString() {
        return "Bypassed " + realActor;
    }
    
    /**
     * Prints a stack trace to standard error and always throws RuntimeException, so the casts and
     * returns in its callers are never reached.
     */
    private Object badCall() {
        System.err.println("BypassActor.badCall");
        new Exception().printStackTrace();
        throw new RuntimeException("BypassActor.badCall");
    }
}
