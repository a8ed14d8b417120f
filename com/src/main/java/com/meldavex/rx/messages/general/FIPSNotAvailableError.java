package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * 'FIPS Restricted Mode' was requested, but it is not available.
 */
@SuppressWarnings({"UnusedDeclaration"}) public class FIPSNotAvailableError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FIPSNotAvailable";  // NON-NLS

	@Override protected String getResourceKey()
	{
		// Carries no state; equals and hashCode are the inherited ones.
		return KEY;
	}
}
