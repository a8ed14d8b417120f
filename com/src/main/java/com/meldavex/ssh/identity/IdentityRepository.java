package com.meldavex.ssh.identity;

import com.meldavex.ssh.exception.LocalDisconnectException;

/**
 * A class in which client identities are stored.
 */
public interface IdentityRepository {

	/** Returns an iterator over all Identity objects in this repository.  */
	public IdentityIterator iterator()
	throws LocalDisconnectException;

}
