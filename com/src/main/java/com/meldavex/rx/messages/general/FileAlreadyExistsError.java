/*
 * Reports that an existing file is blocking an operation. It holds the file's name or path as a
 * string. The string is exposed through a getter and passed as the sole message parameter. It is
 * also the field that equality and hashing add to RXError's state.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An existing file is preventing a required operation.
 */
@SuppressWarnings({"UnusedDeclaration"}) public class FileAlreadyExistsError extends RXError
{
	@NotNull private static final String KEY = "ERROR_FileAlreadyExists";  // NON-NLS
	@NotNull private final String file;

	public FileAlreadyExistsError(@NotNull final String file)
	{
		this.file = file;
	}

	// Returns the same String reference given to the constructor, letting handlers act on the file
	// without parsing message text.
	@NotNull public String getFile()
	{
		return file;
	}

	@Override protected String getResourceKey()
	{
		return KEY;
	}

	@Override protected Object[] getParameters()
	{
		// The single slot holds the file string exactly as supplied.
		return new Object[]{file};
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

		final FileAlreadyExistsError that = (FileAlreadyExistsError) o;

		// Comparison is exact and case-sensitive, so two spellings of the same path count as
		// different errors.
		return file.equals(that.file);

	}

	@Override public int hashCode()
	{
		int result = super.hashCode();
		result = (31 * result) + file.hashCode();
		return result;
	}
}
