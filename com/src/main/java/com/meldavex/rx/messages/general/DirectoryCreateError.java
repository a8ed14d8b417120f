/*
 * An RXError with a fixed resource key reporting the directory string as its sole parameter and
 * using it, after the base class, for equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A directory could not be created.
 */
public class DirectoryCreateError extends RXError
{
	@NotNull private static final String KEY = "ERROR_DirectoryCreate";  // NON-NLS

	/**
	 * Non-null is required, since equals and hashCode dereference it.
	 */
	@NotNull private final String directory;

	public DirectoryCreateError(@NotNull final String directory)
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

		final DirectoryCreateError that = (DirectoryCreateError) o;

		return directory.equals(that.directory);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// With a base hash of 3 and a directory hash of 10 the result is 103.
		result = 31 * result + directory.hashCode();
		return result;
	}
}
