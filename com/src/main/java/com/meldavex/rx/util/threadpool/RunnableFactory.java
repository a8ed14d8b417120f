/*
 * Wraps submitted tasks and reports how long a wrapped task has existed.
 */
package com.meldavex.rx.util.threadpool;

public interface RunnableFactory {
	Runnable build( Runnable task );

	long getQueueTime( Runnable r );
}
