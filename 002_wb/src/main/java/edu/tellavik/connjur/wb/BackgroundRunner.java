/*
 * Runs NMRPipe processing client actors of the current workflow automatically, on a low-priority
 * daemon thread. The loop in run takes the current workflow and searches it depth-first from the
 * root for an actor waiting to start. It then listens to that actor for ACTOR_WAIT and executes it
 * only if no change event arrived during that time. The shouldRun flag and thread interrupts drive
 * shutdown: stop clears the flag and interrupts, while a CLOSED workflow event skips the awaited
 * actor and interrupts, so the loop wakes early and looks for a workflow again. A single instance
 * exists, created by the static initializer.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.UserNotifier;
import edu.tellavik.connjur.wb.context.ActorFamily;
import edu.tellavik.connjur.wb.context.ExecutionContext;
import edu.tellavik.connjur.wb.event.ActorEvent;
import edu.tellavik.connjur.wb.event.ActorListener;
import edu.tellavik.connjur.wb.event.ReconstructionEvent;
import edu.tellavik.connjur.wb.event.ReconstructionListener;
import edu.tellavik.connjur.wb.nmrpipe.NMRPipeProcessingClient;

import org.apache.log4j.Logger;

/**
 * Background workflow runner
 * 
 * Waits for a current workflow, looks for an NMRPipe client actor that is
 * waiting to start, waits until the actor has been unchanged for
 * ACTOR_WAIT and then executes it.
 */
public class BackgroundRunner implements Runnable, ReconstructionListener, ActorListener {
    /**
     * wait when there is no workflow or nothing to do
     */
    public static long WORKFLOW_WAIT = 5000;

    /**
     * time an actor has to stay unchanged before it is run
     */
    public static long ACTOR_WAIT = 5000;

    /**
     * current workflow
     */
    private Reconstruction current = null;

    /**
     * run in this thread
     */
    private Thread us;

    /**
     * assumed valid only during ACTOR_WAIT
     */
    private boolean actorStable;

    /**
     * assumed valid only during ACTOR_WAIT
     */
    private Actor awaiting;

    /**
     * how we normally log
     */
    private static Logger lg = Logger.getLogger(BackgroundRunner.class);

    /**
     * Set once by create from the static initializer; the constructor is private.
     */
    private static BackgroundRunner instance;

    /**
     * Cleared by stop and checked after every sleep and search, so the loop ends at the next step
     * boundary.
     */
    private boolean shouldRun;

    public static BackgroundRunner getInstance() {
        return instance;
    }

    private BackgroundRunner() {
    
    }

    public void start() {
        if (lg.isDebugEnabled()) {
            lg.debug(" starting");
        }
        
        // Each call makes a new thread; the daemon flag keeps it from holding the JVM open, and
        // the minimum priority keeps it behind other work.
        us = new Thread(this);
        us.setName("Background processor");
        us.setPriority(Thread.MIN_PRIORITY);
        us.setDaemon(true);
        
        shouldRun = true;
        us.start();
    }

    /**
     * Stopping here is best effort; an actor that is already running is not
     * interrupted by this
     */
    public void stop() {
        if (lg.isDebugEnabled()) {
            lg.debug(" stop signal");
        }
        
        shouldRun = false;
        // Interrupting cuts short any sleep in findWorkflow or waitAndRun, which then return false
        // because shouldRun is already cleared.
        us.interrupt();
    }

    public boolean isAlive() {
        // Null until start has been called.
        if (us == null) {
            return false;
        }

        return us.isAlive();
    }

    public void run() {
        UserNotifier.getInstance().blockCurrentThread();

        try {
            // Each pass takes the current workflow again, so a workflow switched between passes is
            // picked up.
            do {
                findWorkflow();
                if (!shouldRun) {
                    return;
                }

                NodeForActor nfa = findNode();
                if (!shouldRun) {
                    return;
                }

                if (nfa != null) {
                    waitAndRun(nfa);
                } else {
                    // nothing to do, go neutral for sometime
                    sleep(WORKFLOW_WAIT);
                }
            } while (shouldRun);
        } catch (Exception e) {
            // Any exception ends the thread; it is only logged at debug level.
            if (lg.isDebugEnabled()) {
                lg.debug("exiting", e);
            }
        } finally {
            if (lg.isDebugEnabled()) {
                lg.debug("exiting, shouldRun = " + shouldRun);
            }
        }

    }

    public synchronized Reconstruction getCurrent() {
        return current;
    }

    public synchronized void setCurrent(Reconstruction current) {
        // Detaches from the previous workflow so that its CLOSED events no longer interrupt this
        // thread.
        if (this.current != null) {
            this.current.removeReconstructionListener(this);
        }
        this.current = current;

        current.addReconstructionListener(this);
    }

    /**
     * Wait until there is a current workflow and make it ours; returns early
     * if we have been told to stop
     */
    private void findWorkflow() {
        if (lg.isDebugEnabled()) {
            lg.debug("looking for workflow");
        }

        Reconstruction w = Reconstruction.getCurrentReconstruction();
        while (w == null) {
            // Polls every WORKFLOW_WAIT; a false from sleep means stop was requested, and current
            // is left unchanged.
            if (!sleep(WORKFLOW_WAIT)) {
                return;
            }
            w = Reconstruction.getCurrentReconstruction();
        }
        setCurrent(w);

        if (lg.isDebugEnabled()) {
            lg.debug("found workflow");
        }
    }    

    /**
     * Find a node ...
     * 
     * @return actor node ready to run, or null if there is none
     */
    private NodeForActor findNode() {
        return findNode(getCurrent().getRoot());
    }
    
    private NodeForActor findNode(DataflowNode node) {
        if (lg.isDebugEnabled()) {
            lg.debug("Evaluting " + node);
        }
        
        // Actor nodes go to the overload, which decides whether to go deeper; other node kinds
        // search all their successors in order, and the first hit wins.
        if (node instanceof NodeForActor){
            return findNode((NodeForActor)node);
        }
        
        for (DataflowNode child : node.getSuccessors()){
            NodeForActor nfa = findNode(child);
            if (nfa != null){
                if (lg.isDebugEnabled()) {
                    lg.debug("found " + nfa);
                }
                
                return nfa; 
            }
        }
        
        return null;
    }
    
    
    private NodeForActor findNode(NodeForActor nfa) {
        if (lg.isDebugEnabled()) {
            lg.debug("Evaluting " + nfa);
        }
        
        Actor.ProcessState state = nfa.getActor().getProcessState();
        
        if (lg.isDebugEnabled()) {
            lg.debug("Found " + state + "  " + nfa);
        }
        
        // WAITING_START nodes count only if they are NMRPipe clients; COMPLETE nodes pass the
        // search on to the actors after their output portfolio; any other state ends the search on
        // this branch, so nothing behind an unfinished actor is run.
        switch (state){
        case WAITING_START:
            if (validClient(nfa)){
                return nfa;
            }
            
            return null; 
        case COMPLETE:
            assert state == Actor.ProcessState.COMPLETE;
            
            
            
            // A completed actor with no successor portfolio has nothing downstream to search.
            NodeForPortfolio p = nfa.getPortfolioNode();
            if (p == null){
                if (lg.isDebugEnabled()) {
                    lg.debug("No portfolio " + nfa);
                }
                return null;
            }
            for (NodeForActor n : p.getActiveSuccessorActorsNodes()){
                NodeForActor result = findNode(n);
                if (result != null){
                    return result;
                }
            }
            if (lg.isDebugEnabled()) {
                lg.debug("No ready children " + p);
            }
            return null; // done
        default:
            return null;
        }
    }
    
    /**
     * only NMRPipe processing clients are run in the background
     */
    private boolean validClient(NodeForActor nfa){
        Actor a = nfa.getActor();
        
        boolean good=
            a instanceof NMRPipeProcessingClient; 
        
        if (lg.isDebugEnabled()) {
            lg.debug("client good " + good);
        }
        return good;
    }

    /**
     * Listen to the actor for ACTOR_WAIT; if it did not change in that time,
     * execute it and mark it complete. Execution failures are ignored.
     */
    private void waitAndRun(NodeForActor nfa) {
        // Marked stable before the listener is attached; actorChanged can only clear the flag, so
        // a single event during the wait is enough to skip the run.
        awaiting = nfa.getActor();
        setActorStable(true);

        if (lg.isDebugEnabled()) {
            lg.debug("Waiting for " + awaiting);
        }
        
        awaiting.addActorListener(this);
        // With ACTOR_WAIT at 5000, a change 3000 ms into the wait clears actorStable and the actor
        // is skipped; the next loop pass finds it again and starts a new full 5000 ms wait.
        if (!sleep(ACTOR_WAIT)) {
            awaiting.removeActorListener(this);
            return;
        }

        try {
            if (!isActorStable()) {
                if (lg.isDebugEnabled()) {
                    lg.debug("Not stable " + awaiting);
                }     
                return;
            }
        } finally {
            // The listener is removed whether or not the actor is run, so later edits no longer
            // touch actorStable.
            awaiting.removeActorListener(this);
        }

        try {
            if (lg.isDebugEnabled()) {
                lg.debug("Trying " + awaiting);
            }
            // The actor takes the data now before it, which it may not have had when added.
            nfa.acceptInput();
            // Every method of this context asserts false, so an actor that asks it for
            // predecessor, family or persistence fails when assertions are enabled and gets null
            // or false otherwise.
            awaiting.subExecute(new LameImplementation());
            // Once marked complete, the actor is passed by the next search, which goes on to its
            // successors.
            awaiting.setComplete();
            
            if (lg.isInfoEnabled()) {
               lg.info("Executed " + awaiting);
            }
        } catch (Exception e) {
            // Failures are only logged at debug level; when subExecute throws, setComplete is not
            // reached.
            if (lg.isDebugEnabled()) {
                lg.debug("Ignoring ", e);
            }
        }
    }

    /**
     * any change of the awaited actor makes it unstable
     */
    public void actorChanged(ActorEvent event) {
        assert event.getActor() == awaiting : "BackgroundRunner.event for wrong Actor";
        setActorStable(false);
    }

    public synchronized boolean isActorStable() {
        return actorStable;
    }

    /**
     * Synchronized so that a change reported by the listener is seen by the runner thread after
     * its sleep.
     */
    public synchronized void setActorStable(boolean actorStable) {
        this.actorStable = actorStable;
    }

    /**
     * oblivious to exceptions, wake up is my early exit
     * 
     * @param time number of thousandths of seconds
     * @return true keep going
     */
    private boolean sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // woken early, caller checks shouldRun
        }

        // The result is the stop signal, not whether the full time passed: an interrupt from a
        // CLOSED workflow still returns true.
        return shouldRun;
    }

    public void reconstructionChanged(ReconstructionEvent event) {
        // Wakes the runner without running the awaited actor; the loop then looks up the current
        // workflow again.
        if (event.getReason() == ReconstructionEvent.Reason.CLOSED){
           setActorStable(false);
           us.interrupt();
        }
    }
    
    private static synchronized void create() {
        instance = new BackgroundRunner();
    }
    static {
        // Runs at class load, so getInstance returns the instance from the first use of the class.
        create();
    }

    /**
     * Context handed to background executions; every method but terminateOrdered and register
     * fails its assertion, and with assertions off it returns null or false.
     */
    private static class LameImplementation implements ExecutionContext {

        public Actor getPredecessor() {
            assert false : "BackgroundRunner.LameImplementation";
            return null;
        }

        public ActorFamily getFamily() {
            assert false : "BackgroundRunner.LameImplementation";
            return null;
        }

        public boolean portfolioIsPersistent() {
            assert false : "BackgroundRunner.LameImplementation";
            return false;
        }

        public boolean terminateOrdered() {
            return false;
        }

        public void register(Process process) {
        }
    }
}
