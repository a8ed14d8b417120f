package com.meldavex.ssh.identity;

import com.meldavex.ssh.exception.LocalDisconnectException;

/**
 * A callback used to obtain a password.
 */
public interface PassphraseCallback {

	/**
	 * Returns the password to be passed to some subsequent operation.
	 * 
	 * @throws LocalDisconnectException if no password is available.
	 */
	public char[] getPassword()
	throws LocalDisconnectException;
		
}
