package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * This error is signalled if the user cancels an ongoing process.
 */
@SuppressWarnings({"UnusedDeclaration"}) public class CanceledError extends RXError
{
	@NotNull private static final String KEY = "ERROR_Canceled";  // NON-NLS

	// No fields, so equality and hashing are inherited unchanged.
	@Override protected String getResourceKey()
	{
		return KEY;
	}
}
