/*
 * Fans each invocation callback out to every registered InvocationListener in the order they were
 * added. The copy-on-write list lets listeners be added or removed from other threads, or during a
 * callback, while a fire loop walks a stable snapshot; a listener added mid-loop is not called
 * until the next fire.
 */
package com.meldavex.rx.rmi2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Contains all of the listeners for {@link InvocationListener} callbacks. There can be more than one listener for any
 * given callback.
 */
class InvocationEvents
{
	@NotNull
	private final List<InvocationListener> listeners = new CopyOnWriteArrayList<>();


	InvocationEvents() { }


	public void addListener(InvocationListener listener) {
		listeners.add(listener);
	}

	public void removeListener(InvocationListener listener) {
		listeners.remove(listener);
	}


	public void fireBeforeLocalInvocation() {
		for(InvocationListener l : listeners)
			l.beforeLocalInvocation();
	}

	public void fireAfterLocalInvocation() {
		for(InvocationListener l : listeners)
			l.afterLocalInvocation();
	}

	public void fireBeforeRemoteInvocation() {
		for(InvocationListener l : listeners)
			l.beforeRemoteInvocation();
	}

	public void fireAfterRemoteInvocation() {
		for(InvocationListener l : listeners)
			l.afterRemoteInvocation();
	}

	public void fireShutdown() {
		for(InvocationListener l : listeners)
			l.shutdown();
	}
}
