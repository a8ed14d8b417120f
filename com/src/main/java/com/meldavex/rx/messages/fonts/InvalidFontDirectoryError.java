/*
 * An RXError with a fixed resource key that passes the directory string as its only parameter and
 * compares and hashes on it after the base class.
 */
package com.meldavex.rx.messages.fonts;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The directory is not a valid font directory.
 */
public class InvalidFontDirectoryError extends RXError
{
	@NotNull private static final String KEY = "ERROR_InvalidFontDirectory";  // NON-NLS

	/**
	 * Must be non-null, since equals and hashCode dereference it without a check.
	 */
	@NotNull private final String directory;

	public InvalidFontDirectoryError(@NotNull final String directory)
	{
		this.directory = directory;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		return new Object[]{directory};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final InvalidFontDirectoryError that = (InvalidFontDirectoryError) o;

		return directory.equals(that.directory);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// Uses the same two inputs as equals, so equal instances hash alike.
		result = 31 * result + directory.hashCode();
		return result;
	}
}
