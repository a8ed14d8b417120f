/*
 * An RXError with a fixed resource key carrying a required file and an optional reason, passed as
 * two parameters in that order and both used in equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A lock file could not be used.
 */
public class FileLockError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FileLock";  // NON-NLS

	@NotNull private final String file;
	/**
	 * May be null, which Objects.equals and Objects.hashCode handle.
	 */
	@Nullable private final String reason;

	public FileLockError(@NotNull final String file, @Nullable final String reason)
	{
		this.file = file;
		this.reason = reason;
	}

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}

	@Override
	protected Object[] getParameters()
	{
		// Index 0 is the file and index 1 the reason, null if none was given.
		return new Object[]{file, reason};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final FileLockError that = (FileLockError) o;

		// The file must be non-null since it is dereferenced here.
		return file.equals(that.file) && Objects.equals(reason, that.reason);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + file.hashCode();
		result = 31 * result + Objects.hashCode(reason);
		return result;
	}
}
