package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sound driver - this is a runnable thread waiting around for work
 *
 *
 */
public class SoundPlayerRunnable implements Runnable  {

	public static final Logger logger = LogManager.getLogger();
	private boolean shutdown = false;

	@SuppressWarnings("AssignmentToNull")
	private Runnable queued = null;


	@Override
	public void run() {
		while (true) {
			Runnable running;
			synchronized (this) {
				// The timed wait re-checks both conditions at least every 500 ms.
				while(!shutdown && queued == null) {
					try {
						wait(500);
					} catch (InterruptedException e) {
                        logger.warn("Thread was interrupted (ignored)");
                        // This isn't the only place we're waiting - so we don't really know what happened exactly.
                        // That's ok, because this thread has pretty brain-dead behavior.
						Thread.interrupted();
					}//catch
				}//while
				// Checked before queued, so a beep still queued at shutdown is dropped.
				if(shutdown) {
					return;
				}//if
				running = queued;
				queued = null;
			}//synchronized

			// Runs outside the lock, so submit() is not blocked while a tone plays.
			running.run();
		}//while
	}// run() method

	public synchronized void shutdown() {
		shutdown = true;
		notifyAll();
	}//method()

	public synchronized void submit(Runnable runnable) {
		// A single slot. A new task overwrites one that has not yet been taken.
		queued = runnable;
		notifyAll();
	}//method
}//class
