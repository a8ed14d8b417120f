/*
 * Forwards each thread pool event to every registered listener, in registration order. The
 * copy-on-write list lets listeners register or unregister during a delivery without disturbing
 * that delivery. An exception thrown by one listener stops delivery to the listeners after it.
 */
package com.meldavex.rx.util.threadpool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadPoolEventForwarder implements ThreadPoolEventListener {

	////////////////////////////////////////////////////////////////////////////////
	// Instance / Fields

	private final List<ThreadPoolEventListener> listeners = new CopyOnWriteArrayList<ThreadPoolEventListener>();

	////////////////////////////////////////////////////////////////////////////////
	// Instance / Methods


	@Override
	public void onBeforeExecute( final Thread t, final Runnable r ) {
		for ( final ThreadPoolEventListener listener : this.listeners ) {
			listener.onBeforeExecute( t, r );
		}
	}

	@Override
	public void onAfterExecute( final Runnable r, final Throwable t ) {
		for ( final ThreadPoolEventListener listener : this.listeners ) {
			listener.onAfterExecute( r, t );
		}
	}

	@Override
	public void onRejectedTask() {
		for ( final ThreadPoolEventListener listener : this.listeners ) {
			listener.onRejectedTask();
		}
	}

	/**
	 * Registering the same listener twice delivers each event to it twice, and each unregister
	 * call removes only one occurrence.
	 */
	public void register( final ThreadPoolEventListener listener ) {
		this.listeners.add( listener );
	}

	public void unregister( final ThreadPoolEventListener listener ) {
		this.listeners.remove( listener );
	}
}
