/*
 * An RXError with a fixed resource key carrying a required file and an optional reason as its two
 * parameters, both of which count in equality and hashing.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file could not be read.
 */
public class FileReadError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FileRead";  // NON-NLS

	@NotNull private final String file;
	/**
	 * Nullable; comparison and hashing go through Objects for this field.
	 */
	@Nullable private final String reason;

	public FileReadError(@NotNull final String file, @Nullable final String reason)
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
		// Order is file then reason, so index 1 is null when no reason was given.
		return new Object[]{file, reason};
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final FileReadError that = (FileReadError) o;

		return file.equals(that.file) && Objects.equals(reason, that.reason);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + file.hashCode();
		// Two null reasons compare equal and add 0 here.
		result = 31 * result + Objects.hashCode(reason);
		return result;
	}
}
