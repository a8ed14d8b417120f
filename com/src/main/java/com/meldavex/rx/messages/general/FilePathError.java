/*
 * An RXError with a fixed resource key whose single parameter is the path string, which also joins
 * the base state in equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A file path is not valid.
 */
public class FilePathError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FilePath";  // NON-NLS

	/**
	 * Must not be null; equals and hashCode call it directly.
	 */
	@NotNull private final String path;

	public FilePathError(@NotNull final String path)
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
		if (o == null || getClass() != o.getClass()) return false;
		// A base mismatch returns false before paths are compared.
		if (!super.equals(o)) return false;

		final FilePathError that = (FilePathError) o;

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
