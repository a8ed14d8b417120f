/*
 * An RXError with a fixed resource key that reports the path as its one parameter and uses it,
 * after the base class, for equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A path names a directory where a file is required.
 */
public class FilePathIsDirectoryError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FilePathIsDirectory";  // NON-NLS

	/**
	 * Non-null required; equals and hashCode dereference it without a guard.
	 */
	@NotNull private final String path;

	public FilePathIsDirectoryError(@NotNull final String path)
	{
		this.path = path;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		return new Object[]{path};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		// Comparing exact classes keeps subclasses from ever being equal.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final FilePathIsDirectoryError that = (FilePathIsDirectoryError) o;

		return path.equals(that.path);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + path.hashCode();
		return result;
	}
}
