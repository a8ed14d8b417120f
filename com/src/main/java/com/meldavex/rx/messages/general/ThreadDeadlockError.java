/*
 * An RXError with no fields whose only override is the fixed resource key; parameters and equality
 * are inherited.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A thread deadlock was detected.
 */
public class ThreadDeadlockError extends RXError
{
	@NotNull private static final String KEY = "ERROR_ThreadDeadlock";  // NON-NLS

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}
}
