/*
 * Checks that waitForAll, called from a thread that is itself registered, returns once the other
 * registered thread has ended instead of waiting on its caller; the 5-second timeout fails a
 * self-wait.
 */
package edu.tellavik.connjur.wb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BunchOfThreadsTest {

	@Test(timeout = 5000)
	public void registeredThreadWaitsForTheOthersButNotForItself() throws Exception {
		BunchOfThreads threads = new BunchOfThreads(new Reconstruction());
		Thread other = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
		};
		threads.add(Thread.currentThread());
		threads.add(other);
		other.start();
		threads.waitForAll();
		assertEquals(Thread.State.TERMINATED, other.getState());
	}
}
