/*
 * Carries a SOCKS proxy handshake failure as a DisconnectException with a numeric reason code,
 * message and optional cause.
 */
package com.meldavex.ssh.client.proxy;

import com.meldavex.ssh.exception.DisconnectException;

public class ProxyDisconnectException extends DisconnectException {

	public ProxyDisconnectException(int reasonID, String message){
		super(reasonID,message);
	}

	public ProxyDisconnectException(int reasonID, String message, Throwable cause){
		super(reasonID, message, cause);
	}

}
