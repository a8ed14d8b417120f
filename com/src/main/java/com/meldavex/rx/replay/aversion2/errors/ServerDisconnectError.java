/*
 * Reports that the server disconnected, supplying only its resource key.
 */
package com.meldavex.rx.replay.aversion2.errors;

public class ServerDisconnectError extends ReplayError {
	private static final String KEY = "ERROR_ServerDisconnect";

	@Override
	protected String getResourceKey() {
		return KEY;
	}
}
