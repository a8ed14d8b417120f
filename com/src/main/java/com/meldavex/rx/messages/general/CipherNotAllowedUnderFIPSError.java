package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The user has put the session into 'FIPS Restricted Mode', and then attempted to specify a cipher that is not approved to run in this mode.
 */
public class CipherNotAllowedUnderFIPSError extends RXError
{
	@NotNull private static final String KEY = "ERROR_CipherNotAllowedUnderFIPS";  // NON-NLS
	@NotNull private final String cipher;

	/**
	 * Stored as given and reported verbatim, so the message shows the name exactly as the caller
	 * passed it.
	 */
	public CipherNotAllowedUnderFIPSError(@NotNull String cipher)
	{
		this.cipher = cipher;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		return new Object[]{cipher};
	}

	@Override public boolean equals(final Object o)
	{
		if(this == o)
		{
			return true;
		}
		if(o == null || getClass() != o.getClass())
		{
			return false;
		}
		if(!super.equals(o))
		{
			return false;
		}

		final CipherNotAllowedUnderFIPSError that = (CipherNotAllowedUnderFIPSError) o;

		// Case-sensitive: "AES" and "aes" make unequal errors.
		return cipher.equals(that.cipher);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		// Same field as equals, keeping the hashes of equal errors equal.
		result = (31 * result) + cipher.hashCode();
		return result;
	}
}
