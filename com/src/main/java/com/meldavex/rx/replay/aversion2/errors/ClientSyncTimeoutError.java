/*
 * Reports that client sync timed out, passing the name of the system property that sets that
 * timeout as the only message parameter.
 */
package com.meldavex.rx.replay.aversion2.errors;

import com.meldavex.rx.util.SystemProperties;

import org.jetbrains.annotations.NotNull;

public class ClientSyncTimeoutError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_ClientSyncTimeout";

	@Override
	protected String getResourceKey() {
		return KEY;
	}

	@Override
	protected Object[] getParameters() {
		return new Object[]{SystemProperties.ReplaySyncTimeout.key};
	}
}
