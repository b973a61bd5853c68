package edu.tellavik.connjur.wb;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

/**
 * Tracks the worker threads and subprocesses of one run so they can be joined or stopped together;
 * the two lists are guarded by this object's monitor.
 */
public class BunchOfThreads {
	private final Reconstruction client;
	final private List<Thread> threadList = new ArrayList<Thread>();
	/**
	 * Atomic so workers can poll the stop request without taking the monitor.
	 */
	private final AtomicBoolean cease = new AtomicBoolean(false);
	private Exception exception = null;

	final private List<Process> processes = new ArrayList<Process> ();	

	private static Logger lg = Logger.getLogger(BunchOfThreads.class);

    BunchOfThreads(Reconstruction client) {
		this.client = client;
	}
	
	/**
	 * Terminated threads still count here until anyThread prunes them.
	 */
	synchronized public boolean noCurrentThreads() {
		return (threadList.size() == 0);
	}	

	synchronized public void add(Thread t) {
		threadList.add(t);
	}	

	public boolean isCease() {
		return cease.get();
	}

	public void ceaseRunning(boolean command) {
		cease.set(command);
	}

	// tell all our threads to stop and interrupt them
	public void killThreadsAndSubprocesses() {
		ceaseRunning(true);

		// kill in three steps: destroy the subprocesses, hard kill the survivors, then interrupt the threads
		synchronized(this) {
			for(Iterator<Process> iter = processes.iterator() ; iter.hasNext() ; ) {
				Process p = iter.next();
				p.destroy();
			}
		}

		// Gives the destroyed processes a chance to exit before the hard kill pass.
		Thread.yield();

		// most won't be gone
		synchronized(this) {
			for(Iterator<Process> iter = processes.iterator() ; iter.hasNext() ; ) {
				Process p = iter.next();
				sigKill(p);
			}
		}

		// should be all gone, but if not interrupt them anyway
		for(Thread t = anyThread(); t != null ; t = anyThread()) {
			
			// stop is deprecated
			t.interrupt();		
		}
	}

	/**
	 * Destroys first; exitValue throws IllegalThreadStateException while the process is still
	 * alive, and only then is kill -9 sent.
	 */
	static public void sigKill(Process p) {
		// try nice standard way
		p.destroy();
		boolean hardKill = false;
		try {
			p.exitValue();
		} catch (IllegalThreadStateException itse) {
			// we were still running
			hardKill = true;
		}

		if (hardKill) {
			// do it the hard way: kill -9
			p.destroyForcibly();
		}
	}

	synchronized public void register(Process p){
	    processes.add(p);
	 
	  }
	
	synchronized public void setException(Exception exception) {
		this.exception = exception;
	}

	synchronized public Exception getException() {
		return exception;
	}

	public void waitForAll() {
		lg.info("waiting for all");

		try {
			for(Thread t = anyThread() ; t != null ; t = anyThread()) {
				if (lg.isInfoEnabled()) lg.info("waiting for " + t);
				t.join();  // though you might think this would deadlock this works because these aren't run synchronously and anyThread returns out of sync block
			}

		} catch (InterruptedException e) {
			// An interrupted wait is rethrown unchecked, so the caller stops waiting instead of
			// carrying on.
			throw new WorkflowBuilderProcessingException("running thread stopped", e);
		}
	}	

	synchronized private Thread anyThread() {
		Thread other = null;
		for(Iterator<Thread> iter = threadList.iterator() ; iter.hasNext() ; ) {
			Thread t = iter.next();

			if (lg.isInfoEnabled()) lg.info("evaluating thread " + t);

			if (t == Thread.currentThread()) {
				// don't wait for ourselves
				continue;
			} else {
				// Removal goes through the iterator so the loop does not hit
				// ConcurrentModificationException.
				if (t.getState() == Thread.State.TERMINATED) {
					if (lg.isInfoEnabled()) lg.info("removing terminated thread " + t);
					// remove dead threads as we encounter them
					iter.remove();
				} else if (other == null) {
					other = t;
				}
			}
		}

		// The returned thread may still be running; callers join it and then ask again.
		return other;
	}

	// finish out previous run, stop all threads, wait for all GC to finish, then wait until client isn't running
	public void waitForRunToComplete() {
		waitForAll();
		// After each pause waitForAll runs again so threads listed meanwhile are joined too; an
		// interrupted sleep is ignored and the loop goes on.
		while (client.memoryReductionInProgress()) {
			lg.debug("memory reduction in progress, waiting");
			Thread.yield();
			
			try {
		        Thread.sleep(250);
	        } catch (InterruptedException e) {
	        }
	        waitForAll();
		}
		
		while (client.isRunning()) {
			// Spin lock, wait till it's done
			// if we try to run this in sync block waiting on client it won't clear
			Thread.yield();
		}
	}


}
