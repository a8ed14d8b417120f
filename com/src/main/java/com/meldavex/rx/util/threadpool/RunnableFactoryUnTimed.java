/*
 * Passes tasks through unchanged, records no timestamps, and always reports a queue time of zero.
 */
package com.meldavex.rx.util.threadpool;

final class RunnableFactoryUnTimed implements RunnableFactory {
	@Override
	public Runnable build( final Runnable task ) {
		return task;
	}

	@Override
	public long getQueueTime( final Runnable r ) {
		return 0;
	}
}
