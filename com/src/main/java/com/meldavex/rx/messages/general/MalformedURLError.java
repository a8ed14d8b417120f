/*
 * An RXError with a fixed resource key that passes the URL string as given as its one parameter
 * and uses it after the base class for equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A URL could not be parsed.
 */
public class MalformedURLError extends RXError
{
	@NotNull private static final String KEY = "ERROR_MalformedURL";  // NON-NLS

	/**
	 * Non-null required; equals and hashCode dereference it unguarded.
	 */
	@NotNull private final String url;

	public MalformedURLError(@NotNull final String url)
	{
		this.url = url;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		return new Object[]{url};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// No further comparison happens if the base class reports a difference.
		if (!super.equals(o)) return false;

		final MalformedURLError that = (MalformedURLError) o;

		return url.equals(that.url);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + url.hashCode();
		return result;
	}
}
