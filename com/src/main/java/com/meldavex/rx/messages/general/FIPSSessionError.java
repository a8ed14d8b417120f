package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The user has launched the client in 'FIPS Restricted Mode', and then attempted to specify an illegal option.
 */
public class FIPSSessionError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FIPSSession";  // NON-NLS

	@Override protected String getResourceKey()
	{
		// No fields, so any two instances compare by the inherited equals alone.
		return KEY;
	}
}
