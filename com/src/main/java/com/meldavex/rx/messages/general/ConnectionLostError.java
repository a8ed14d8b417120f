package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The connection was lost while communicating with the server.
 */
@SuppressWarnings({"UnusedDeclaration"}) public class ConnectionLostError extends RXError
{
	@NotNull private static final String KEY = "ERROR_ConnectionLost";  // NON-NLS

	@Override protected String getResourceKey()
	{
		// No fields, so equality and hashing fall back to the inherited versions.
		return KEY;
	}
}
