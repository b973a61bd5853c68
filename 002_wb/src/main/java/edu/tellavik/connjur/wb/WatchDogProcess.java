/*
 * Kills an external process that is still running after a set number of milliseconds. The
 * constructor schedules a Killer task on a Timer and starts a thread that waits for the process to
 * end and then cancels that timer, so a process that exits in time is left alone. When debugger
 * detection is requested and a JDWP agent is present, neither the timer nor the thread is started.
 */
package edu.tellavik.connjur.wb;

import edu.tellavik.connjur.core.UserNotifier;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * If a process is still running after a given interval, class kills it.
 */
public class WatchDogProcess {

  private Timer timer;

  private static Logger lg = Logger.getLogger(WatchDogProcess.class);

  /**
   * @param process
   *          which process to monitor
   * @param waitTime
   *          maximum wall time before kill
   * @param checkForDebugger
   *          TRUE if a check to see if a debugger is running should be made,
   *          and if running, do not time out the process
   */
  public WatchDogProcess(Process process, long waitTime, boolean checkForDebugger) {
    if (checkForDebugger) {
      RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
      // The argument list is rendered as a bracketed string, so any match lands past index 0.
      boolean isDebug = mxbean.getInputArguments().toString().indexOf("-agentlib:jdwp") > 0;
      if (isDebug) {
        if (lg.isDebugEnabled()) {
          lg.debug("WatchDogProcess detects debugger, exiting");
        }
        return;
      }
    }
    if (lg.isDebugEnabled()) {
      lg.debug("WatchDogProcess waiting " + waitTime + " for " + process);
    }
    TimerTask task = new Killer(process, waitTime);
    timer = new Timer();
    timer.schedule(task, waitTime);

    Thread cancelThread = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          process.waitFor();
          // Cancelling also ends the timer's background thread, which would otherwise stay alive
          // after the process finishes.
          timer.cancel();
        } catch (InterruptedException e) {
          // do nothing
        }
      }
    });
    cancelThread.start();
  }

  private static class Killer extends TimerTask {
    final Process process;
    final long waitTime;

    Killer(Process process, long waitTime) {
      this.process = process;
      this.waitTime = waitTime;
    }

    @Override
    public void run() {
      // waitTime is in milliseconds, so 2500 is reported as 2.5 seconds.
      UserNotifier.getInstance().tellUser("killing process which ran too long after " + (waitTime / 1000f) + " seconds\n", UserNotifier.Severity.WARN);
      process.destroy();
    }
  }
}
