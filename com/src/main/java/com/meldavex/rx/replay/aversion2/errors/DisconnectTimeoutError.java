/*
 * Reports a disconnect timeout, supplying only a resource key and no parameters of its own.
 */
package com.meldavex.rx.replay.aversion2.errors;

import org.jetbrains.annotations.NotNull;

public class DisconnectTimeoutError extends ReplayError {
	@NotNull
	private static final String KEY = "ERROR_DisconnectTimeout";

	@Override
	protected String getResourceKey() {
		return KEY;
	}
}
