package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * There was a problem with initializing the crypto module.
 *
 * @see #isAlwaysLogged() 
 */
@SuppressWarnings({"UnusedDeclaration"}) public class CryptoModuleInitError extends RXError
{
	@NotNull private static final String KEY = "ERROR_CryptoModuleInit";  // NON-NLS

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
		// Unconditional, so every instance asks to be logged; equality and hashing stay inherited
		// since there are no fields.
		return true;
	}

}
