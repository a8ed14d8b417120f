/*
 * An RXError carrying no data, overriding only getResourceKey and inheriting parameters and
 * equality.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An unexpected internal failure.
 */
public class RXInternalError extends RXError
{
	@NotNull private static final String KEY = "ERROR_RXInternal";  // NON-NLS

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}
}
