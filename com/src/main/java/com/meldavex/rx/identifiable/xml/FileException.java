/*
 * A SAX exception that carries an RX error, so file handlers can report specific errors through
 * the parser and readers can recover them. The English message and the localized message both come
 * from that error. Equality and hash code depend only on the error.
 */
package com.meldavex.rx.identifiable.xml;

import com.meldavex.rx.messages.RXError;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * Wrapper for SAXExceptions which are used to indicate errors in file handlers.
 *
 */
public class FileException extends SAXException
{
	@NotNull
	private final RXError error;

	public FileException(@NotNull RXError message)
	{
		// No cause is attached.
		this(message, null);
	}

	public FileException(@NotNull RXError message, @Nullable Exception cause)
	{
		super(cause);
		error = message;
	}

	@Override
	public String getMessage()
	{
		return error.getMessage(Locale.ENGLISH);
	}

	@Override
	public String getLocalizedMessage()
	{
		return error.getMessage();
	}

	@NotNull
	public RXError getError()
	{
		return error;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		FileException that = (FileException) o;

		// The cause is ignored, so two exceptions carrying equal errors are equal even if their
		// causes differ.
		return error.equals(that.error);
	}

	@Override
	public int hashCode()
	{
		return error.hashCode();
	}
}
