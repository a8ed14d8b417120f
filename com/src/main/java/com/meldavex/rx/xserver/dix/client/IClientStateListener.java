package com.meldavex.rx.xserver.dix.client;

import java.io.Serializable;

/**
 * Listens for a clients state.
 *
 */
public interface IClientStateListener extends Serializable {

	/**
	 * The client is dead, the connection has been broken.
	 * <p/>
	 * The client structure still exists but the client shall be considered
	 * as dead (stop flushing event buffer, drop requests in the input buffers,
	 * turn the client into a zombie client etc.)
	 */
	void clientGone();

	/**
	 * The client structure represented by this client will no longer exist and will be destroyed.
	 * Resources that the client still owns must now be freed.
	 */
	void clientDestroyed();
}
