/*
 * Forwards shell data callbacks to the listener held by the base class, checking each time whether
 * that listener is still available.
 */
package com.meldavex.rx.service.node.xconnector.client.shell;

import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.WeakClientStarterListener;

import org.jetbrains.annotations.NotNull;

public class WeakShellStarterListener extends WeakClientStarterListener implements IShellStarterListener {

	public WeakShellStarterListener(InvocationEndPoint endPoint, IShellStarterListener listener) {
		super(endPoint, listener);
	}

	/**
	 * When the wrapped listener is gone, the data is dropped and this wrapper unregisters itself
	 * instead of forwarding.
	 */
	@Override
	public void dataReceived(byte[] data) throws InvocationException {
		IShellStarterListener listener = getListener();
		if (listener != null) {
			listener.dataReceived(data);
		}
		else {
			unregister();
		}
	}
	@Override
	public void dataSent(byte[] data) throws InvocationException {
		IShellStarterListener listener = getListener();
		if (listener != null) {
			listener.dataSent(data);
		}
		else {
			unregister();
		}
	}

	/**
	 * Narrows the base type; the constructor only accepts an IShellStarterListener, so the cast
	 * matches what was stored.
	 */
	@NotNull
	@Override
	protected IShellStarterListener getListener() {
		return (IShellStarterListener)super.getListener();
	}
	
}
