/*
 * A field-free RXError that only returns a fixed resource key; everything else is inherited from
 * the base class.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The domain does not run in FIPS mode.
 */
public class NonFIPSDomainError extends RXError
{
	@NotNull private static final String KEY = "ERROR_NonFIPSDomain";  // NON-NLS

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}
}
