/*
 * Base for end points: export calls go to a ServiceManager, and close listeners are kept under the
 * object's own lock. Subclasses call closed() when they shut down, which marks the debug destruct
 * verifier, shuts down the service manager, then tells every registered listener. A listener added
 * after closing is told straight away, so none misses the event.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;

import java.util.ArrayList;
import java.util.List;

abstract class InvocationEndPointImpl implements InvocationEndPoint
{

	/** The service manager that handles exported services */
	private final ServiceManager serviceManager;

	private final List<InvocationEndPointListener> listeners = new ArrayList<>();

	/** Close guarding in debug builds */
	private final DestructVerifier destructVerifier;


	private boolean closed;


	InvocationEndPointImpl(ServiceManager serviceManager) {
		this.serviceManager = serviceManager;
		destructVerifier = DebugFactory.buildDestructVerifier(this);
	}


	@Override
	public int export(Service service) throws IllegalStateException {
		return serviceManager.export(service);
	}


	@Override
	public int export(Service service, ServiceListener serviceListener) throws IllegalStateException {
		return serviceManager.export(service, serviceListener);
	}


	@Override
	public void export(Service service, int serviceId) throws IllegalStateException, IllegalArgumentException {
		serviceManager.export(service, serviceId);
	}

	@Override
	public void export(Service service, int serviceId, ServiceListener serviceListener) throws IllegalStateException, IllegalArgumentException {
		serviceManager.export(service, serviceId, serviceListener);
	}


	@Override
	public void unexport(Service service) throws IllegalArgumentException {
		serviceManager.unexport(service);
	}

	@Override
	public final void addListener(InvocationEndPointListener listener) {
		boolean fireEvent;

		synchronized(this) {
			// Reading closed and adding the listener under one lock means the listener is either
			// in the copy fireClosed takes or sees closed as true.
			fireEvent = closed;
			listeners.add(listener);
		}

		// if this object is already closed let that listener know about it
		if(fireEvent) listener.closed();
	}

	@Override
	public final synchronized void removeListener(InvocationEndPointListener listener) {
		listeners.remove(listener);
	}


	@Override
	public final synchronized boolean isClosed() {
		return closed;
	}



	/**
	 * Each call repeats all three steps, so listeners that must act once, such as those in
	 * InvocationEndPointFactory, guard themselves.
	 */
	protected final void closed() {
		destructVerifier.destructed();

		serviceManager.shutdown();

		fireClosed();
	}


	private void fireClosed() {
		InvocationEndPointListener[] listenerCopy;

		synchronized(this) {
			// Setting the flag in the same lock as the copy pairs with addListener so no listener
			// falls between the two.
			closed = true;
			listenerCopy = listeners.toArray(new InvocationEndPointListener[listeners.size()]);
		}

		// fire events outside synch block
		for(InvocationEndPointListener listener : listenerCopy)
		{
			listener.closed();
		}
	}



}
