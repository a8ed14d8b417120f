package com.meldavex.rx.xserver.dix.client;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards the state of a client.
 *
 */
public final class ClientStateForwarder implements IClientStateForwarder, Serializable {

	/**
	 * Registration order is notification order; registerClientStateListener keeps each listener in
	 * the list at most once.
	 */
	@NotNull private final List<IClientStateListener> stateListeners = new LinkedList<IClientStateListener>();

	@Override
	public void registerClientStateListener( final IClientStateListener listener )
	{
		// Duplicates are judged by equals, so a listener registered twice is still notified only
		// once per event.
		if ( !stateListeners.contains( listener ) )
		{
			stateListeners.add( listener );
		}
	}

	@Override
	public void deregisterClientStateListener( IClientStateListener listener )
	{
		stateListeners.remove( listener );
	}

	/**
	 * Notify all registered listeners that the client is gone (but still existing!), that is, the client connection is broken.
	 */
	public void notifyGone()
	{
		// Notifying from a copy lets a listener deregister itself during the callback without
		// disturbing the iteration.
		final IClientStateListener[] listeners = stateListeners.toArray( new IClientStateListener[stateListeners.size()] );
		for ( IClientStateListener listener : listeners )
		{
			listener.clientGone();
		}
	}

	/**
	 * Notify all registered listeners that their client will no longer exist and drop all listeners.
	 */
	public void notifyDestroy()
	{
		final IClientStateListener[] listeners = stateListeners.toArray( new IClientStateListener[stateListeners.size()] );
		for ( IClientStateListener listener : listeners )
		{
			listener.clientDestroyed();
		}
		// Listeners added during the callbacks are dropped too; only notifyDone listeners see no
		// further events.
		stateListeners.clear();
	}

	@Override
	public boolean equals( Object o )
	{
		if ( this == o ) return true;
		if ( o == null || getClass() != o.getClass() ) return false;

		final ClientStateForwarder that = ( ClientStateForwarder ) o;

		if ( !stateListeners.equals( that.stateListeners ) ) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		return stateListeners.hashCode();
	}
}
