/*
 * An RXError with a fixed resource key whose one parameter is the connection type string, which
 * also takes part, after the base class, in equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The connection type may not be used in FIPS mode.
 */
public class ConnectionNotAllowedUnderFIPSError extends RXError
{
	@NotNull private static final String KEY = "ERROR_ConnectionNotAllowedUnderFIPS";  // NON-NLS

	/**
	 * Must not be null; equals and hashCode use it without a guard.
	 */
	@NotNull private final String connectionType;

	public ConnectionNotAllowedUnderFIPSError(@NotNull final String connectionType)
	{
		this.connectionType = connectionType;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		return new Object[]{connectionType};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		// The cast cannot fail because the exact class was matched just above.
		final ConnectionNotAllowedUnderFIPSError that = (ConnectionNotAllowedUnderFIPSError) o;

		return connectionType.equals(that.connectionType);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + connectionType.hashCode();
		return result;
	}
}
