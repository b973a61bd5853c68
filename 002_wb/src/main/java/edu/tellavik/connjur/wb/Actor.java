package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.wb.annotation.FunctionGroup;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.context.ProcessingContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ActorListener;
import edu.tellavik.connjur.wb.event.NotificationEngine;
import edu.tellavik.connjur.wb.function.FunctionalClassification;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * A step of a reconstruction: it is configured through its annotated fields, asked whether it can
 * process a data element, and executed. Its identity and position (id, workflow id, branch, seq)
 * are stored with it.
 */
public abstract class Actor implements Function {

    /** root of the help pages; {@link #helpUrlSuffix()} is appended */
    public static final String HELP_ROOT = "http://www.wb-project.example/wbhelp/";

    protected static Logger lg = Logger.getLogger(Actor.class);

    /** where an actor stands in its life */
    public enum ProcessState {
        /** a required setting is missing */
        WAITING_CONFIGURATION,
        /** ready to run */
        WAITING_START,
        RUNNING,
        /** ran successfully; a changed setting puts it back to WAITING_START */
        COMPLETE,
        /** the last run failed, see {@link Actor#errorMsg()} */
        ERROR
    }

    /** answer of {@link Actor#canProcess(ProcessingContext)} */
    public enum CanProcess {
        SUPPORTED, NOT_RECOMMENDED, NOT_SUPPORTED
    }

    /** outcome of the last run */
    public enum Status {
        NOT_RUN, SUCCESS, FAILURE
    }

    /**
     * A range of values; a null bound is open.
     */
    public static class MinMax<T> {
        public T min;
        public T max;

        public MinMax(T min, T max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MinMax) {
                MinMax<?> other = (MinMax<?>) obj;
                return equal(min, other.min) && equal(max, other.max);
            }
            return false;
        }

        private static boolean equal(Object a, Object b) {
            return a == null ? b == null : a.equals(b);
        }

        @Override
        public int hashCode() {
            return (min == null ? 0 : min.hashCode()) * 31 + (max == null ? 0 : max.hashCode());
        }

        @Override
        public String toString() {
            return "[" + min + ", " + max + "]";
        }
    }

    // identity and position, stored with the actor
    private Integer id;
    private String classname = getClass().getName();
    private String storedClassname;
    private Integer workflowId;
    private int branch;
    private int parentBranch;
    private int seq;
    private boolean persistentDirty = true;

    protected ProcessState pState = ProcessState.WAITING_CONFIGURATION;
    private Status status = Status.NOT_RUN;
    private String errorMessage;
    private Exception lastException;
    private String lastRunCommand;

    private final List<ActorListener> listeners = new CopyOnWriteArrayList<ActorListener>();

    private static final NotificationEngine<ActorEvent, ActorListener> defaultNotificationEngine =
            new NotificationEngine<ActorEvent, ActorListener>() {
        @Override
        public void notifyListeners(ActorEvent event, Collection<ActorListener> listeners) {
            for (ActorListener l : listeners) {
                l.actorChanged(event);
            }
        }
    };

    private NotificationEngine<ActorEvent, ActorListener> notificationEngine = defaultNotificationEngine;

    /**
     * @return this
     */
    @Override
    public Actor getActor() {
        return this;
    }

    //
    // what subclasses supply
    //

    /**
     * Do the actor's work.
     */
    public abstract void subExecute(ExecutionContext context) throws Exception;

    public abstract CanProcess canProcess(ProcessingContext context);

    /**
     * @return what the actor does, the same for every instance
     */
    public abstract String getDescription();

    /**
     * @return true if the outside program the actor needs, if any, is installed
     */
    public abstract boolean isToolInstalled();

    //
    // running
    //

    /**
     * Run {@link #subExecute}: on success the actor is COMPLETE; an exception is recorded (see
     * {@link #lastException()}) and puts the actor in ERROR instead of being thrown.
     */
    public void execute(ExecutionContext context) {
        setProcessState(ProcessState.RUNNING);
        try {
            subExecute(context);
            status = Status.SUCCESS;
            errorMessage = null;
            setComplete();
        } catch (Exception e) {
            lg.warn(ExecutionTrace.ident(this) + " failed", e);
            lastException = e;
            status = Status.FAILURE;
            String msg = e.getMessage();
            setError(msg != null ? msg : ExecutionTrace.justClassName(e));
        }
    }

    /**
     * @return the exception of the last failed run, or null if no run has failed
     */
    public Exception lastException() {
        return lastException;
    }

    public ProcessState getProcessState() {
        return pState;
    }

    /**
     * Listeners are told of a change with STATE_CHANGE.
     */
    protected void setProcessState(ProcessState pState) {
        if (this.pState != pState) {
            this.pState = pState;
            notifyListeners(ActorEvent.Reason.STATE_CHANGE);
        }
    }

    protected void setComplete() {
        setProcessState(ProcessState.COMPLETE);
    }

    protected void setError(String message) {
        errorMessage = message;
        setProcessState(ProcessState.ERROR);
    }

    /**
     * @return message of the last failure, or null
     */
    public String errorMsg() {
        return errorMessage;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * @return the process state by name, as stored
     */
    public String getStateString() {
        return pState.name();
    }

    public void setStateString(String stateString) {
        pState = ProcessState.valueOf(stateString);
    }

    /**
     * @return description of what the last run executed, or null
     */
    public String getLastRunCommand() {
        return lastRunCommand;
    }

    public void setLastRunCommand(String lastRunCommand) {
        this.lastRunCommand = lastRunCommand;
    }

    //
    // identity and persistence
    //

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    /**
     * @return class name read back from the database, or the class name if not read
     */
    public String getStoredClassname() {
        return storedClassname != null ? storedClassname : classname;
    }

    public void setStoredClassname(String classname) {
        this.storedClassname = classname;
    }

    /**
     * @return name under which the actor is stored
     */
    public String getStorename() {
        return getClass().getName();
    }

    public Integer getWorkflowId() {
        return workflowId;
    }

    public void setWorkflowId(Integer workflowId) {
        this.workflowId = workflowId;
    }

    public int getBranch() {
        return branch;
    }

    public void setBranch(int branch) {
        this.branch = branch;
    }

    public int getParentBranch() {
        return parentBranch;
    }

    public void setParentBranch(int parentBranch) {
        this.parentBranch = parentBranch;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * @return true if the actor has to be saved
     */
    public boolean isPersistentDirty() {
        return persistentDirty;
    }

    public void setPersistentDirty(boolean newVal) {
        persistentDirty = newVal;
    }

    //
    // description and help
    //

    /**
     * @return description of this instance with its settings; by default {@link #getDescription()}
     */
    public String getCurrentDescription() {
        return getDescription();
    }

    /**
     * @return the actor's help page
     */
    public String helpUrl() {
        String suffix = helpUrlSuffix();
        return suffix != null ? HELP_ROOT + suffix : HELP_ROOT;
    }

    /**
     * @return path of the actor's help page below {@link #HELP_ROOT}, or null
     */
    public String helpUrlSuffix() {
        return null;
    }

    /**
     * @return the first group of the class's {@link FunctionGroup}, or null if it has none
     */
    public FunctionalClassification getFunctionGroup() {
        FunctionGroup fg = getClass().getAnnotation(FunctionGroup.class);
        if (fg == null || fg.value().length == 0) {
            return null;
        }
        return fg.value()[0];
    }

    /**
     * @return the annotation of the named field of this actor's class or a superclass, or null
     */
    public <T extends Annotation> T getFieldAnnotation(String fieldName, Class<T> clzz) {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                return f.getAnnotation(clzz);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * @return a new actor of the same class, made with its no-argument constructor
     */
    public Actor createAnother() {
        try {
            return getClass().getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new WorkflowBuilderProcessingException("creating another " + getClass().getName(), e);
        }
    }

    //
    // listeners
    //

    public void addActorListener(ActorListener listener) {
        listeners.add(listener);
    }

    public void removeActorListener(ActorListener listener) {
        listeners.remove(listener);
    }

    public boolean isListenedTo() {
        return !listeners.isEmpty();
    }

    public void notifyListeners(ActorEvent.Reason reason) {
        if (!listeners.isEmpty()) {
            notificationEngine.notifyListeners(new ActorEvent(this, reason), listeners);
        }
    }

    public void setNotificationEngine(NotificationEngine<ActorEvent, ActorListener> notificationEngine) {
        this.notificationEngine = notificationEngine;
    }

    /**
     * Listeners are told at once, on the notifying thread.
     */
    public void useDefaultNotificationEngine() {
        notificationEngine = defaultNotificationEngine;
    }

    /**
     * Move the other actor's listeners to this one.
     */
    public void takeListeners(Actor other) {
        listeners.addAll(other.listeners);
        other.listeners.clear();
    }

    @Override
    public String toString() {
        return ExecutionTrace.justClassName(this) + (id != null ? " " + id : "");
    }
}
