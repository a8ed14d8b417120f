package com.meldavex.rx.util.shutdown;

/**
 * Main class for exiting the applications main thread and cleaning up.
 */
public interface IShutdownManager {

	/**
	 * Registers a task that exit() will run.
	 */
	public void addShutdownListener( final Runnable runnable );
	public int getStatus();
	public void setStatus( int status );
	public void exit();
}
