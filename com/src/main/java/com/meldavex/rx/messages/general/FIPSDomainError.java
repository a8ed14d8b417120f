package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A domain error while running in FIPS mode.
 */
@SuppressWarnings({"UnusedDeclaration"}) public class FIPSDomainError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FIPSDomain";  // NON-NLS

	@Override protected String getResourceKey()
	{
		// No fields, so equality and hashing are those inherited from RXError.
		return KEY;
	}
}
