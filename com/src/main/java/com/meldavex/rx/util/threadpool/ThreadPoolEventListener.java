/*
 * Receives a pool's task-start, task-finish and rejection events.
 */
package com.meldavex.rx.util.threadpool;

public interface ThreadPoolEventListener {

	void onBeforeExecute( Thread t, Runnable r );

	void onAfterExecute( Runnable r, Throwable t );

	void onRejectedTask();
}
