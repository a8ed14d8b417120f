package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.Client;

/**
 * A Task.
 * 
 * This is a task which can generate a result asynchronously (or not, if it prefers). 
 */
public interface Task<ResultType,ExceptionType extends Exception> {

	/**
	 * Begin running the task. When complete, fetch result by getResult().
	 */
	void run();

	/**
	 * Begin running the task on behalf of the given client.
	 * 
	 * @param client who to ask for permission to wait.
	 * @return false if the task could not complete for the client.
	 */
	boolean run(Client client, Runnable timeoutHandler );

	/**
	 * Only useful once the task has been run and has completed.
	 *
	 * @return null, results, or an exception.
	 */
	ResultType getResult() throws ExceptionType;

}
