package com.meldavex.ssh.client;

/**
 * This interface represents a Task that will be executed at some point in the future.
 * {@link #await} may be used by the caller to wait for the Task to be executed.  Generally,
 * all methods on Task that involve a Session may throw the following exceptions:
 * <ul>
 * <li> <code>NotConnectedException</code> if the Session is no longer connected.
 * <li> <code>InterruptedException</code> if the calling thread was interrupted while waiting
 * </ul>
 */
public interface Task {
	/**
	 * Waits for the Task to complete.
	 * @throws Exception Implementations may throw any exceptions that are specific
	 * to the task.
	 */
	void await() throws Exception;
}
