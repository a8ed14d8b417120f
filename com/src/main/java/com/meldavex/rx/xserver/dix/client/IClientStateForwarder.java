package com.meldavex.rx.xserver.dix.client;

/**
 * Callers can only subscribe or unsubscribe here; triggering notifications is left to the
 * implementation.
 */
public interface IClientStateForwarder
{
	/**
	 * Registers a listener to receive state messages.
	 * @param listener the listener implementation.
	 */
	void registerClientStateListener( IClientStateListener listener );

	/**
	 * Deregisters a listener, and stops forwarding state to the specified listener.
	 * @param listener the listener to deregister.
	 */
	void deregisterClientStateListener( IClientStateListener listener );
}
