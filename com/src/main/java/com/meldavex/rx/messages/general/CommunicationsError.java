package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A general communications error, used when nothing more specific is known about what happened.
 * 
 * @see #isAlwaysLogged() 
 */
@Deprecated
@SuppressWarnings({"UnusedDeclaration"}) public class CommunicationsError extends RXError
{
	@NotNull private static final String KEY = "ERROR_communications";  // NON-NLS

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	/**
	 * This error is always logged.
	 *
	 * @return {@code true}
	 */
	@Override public boolean isAlwaysLogged()
	{
		// Constant answer, so every instance asks to be logged; a subclass can still override
		// this.
		return true;
	}
}
