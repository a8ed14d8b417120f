/*
 * An RXError without fields that overrides only the resource key, so parameters and equality come
 * from the base class.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The FIPS modes of the two ends do not match.
 */
public class FipsMismatchError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FipsMismatch";  // NON-NLS

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}
}
