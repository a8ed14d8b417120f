/*
 * Wraps each task in a MilliTimedRunnable stamped at build time, so getQueueTime returns the
 * milliseconds elapsed since wrapping.
 */
package com.meldavex.rx.util.threadpool;

final class RunnableFactoryTimed implements RunnableFactory {
	@Override
	public Runnable build( final Runnable task ) {
		return new MilliTimedRunnable( task );
	}

	@Override
	public long getQueueTime( final Runnable r ) {
		assert r instanceof MilliTimedRunnable;
		return ( (MilliTimedRunnable)r ).getDurationMs();
	}
}
