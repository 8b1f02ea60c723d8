/*
 * Single background thread that runs queued Runnables one at a time in FIFO order. schedule
 * appends and wakes it; run drains the queue, then waits on the monitor; quitWhenDone clears the
 * flag so the loop ends.
 */
package valsavik.client;

import java.util.Vector;

public class Worker extends Thread {

	public Vector jobs = new Vector();
	private boolean waitForJobs = true;

	public Worker() {
		super("worker thread");
	}

	public void run() {
		Runnable job;
		while (waitForJobs) {
			while (jobs.size() > 0) {
				// Only this thread removes jobs, so the size check above still holds; a job that
				// throws is logged and the next one runs.
				job = (Runnable) jobs.remove(0);
				try { 
					job.run();  
				}
				catch(Throwable t) { MainApplet.log(t); }
			}
			synchronized(this) {
				// Rechecked under the monitor that schedule and quitWhenDone also hold, so a job
				// or quit request that arrives after the drain is seen here instead of being
				// missed while waiting.
				try { if (waitForJobs && jobs.size() == 0) wait(); }
				catch(InterruptedException ex) { return; }
			}
		}
	}

	public synchronized void quitWhenDone() {
		waitForJobs = false;
		notifyAll();
	}

	public synchronized void schedule(Runnable r) {
		jobs.addElement(r);
		notifyAll();
	}

}
