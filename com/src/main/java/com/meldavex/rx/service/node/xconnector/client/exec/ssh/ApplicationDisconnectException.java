/*
 * Carries an application RXError through the SSH layer as a local disconnect. The error is wrapped
 * in the private SSHError message and passed with a fixed code to LocalDisconnectException.
 * getError reads it back, so the SSH code can report the error's text while callers recover the
 * original RXError.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXError;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.util.Msg;

import java.io.Serializable;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ApplicationDisconnectException extends LocalDisconnectException
{
	public ApplicationDisconnectException(final RXError error)
	{
		this(error, null);
	}

	public ApplicationDisconnectException(final RXError error, @Nullable final Throwable cause)
	{
		super(11, new SSHError(error), cause);
	}

	public RXError getError()
	{
		// The cast holds only while getExceptionMsg returns the SSHError given in the constructor.
		return ((SSHError)getExceptionMsg()).getError();
	}

	private static class SSHError implements Msg, Serializable
	{
		@NotNull
		private final RXError error;

		private SSHError(@NotNull final RXError error) {
			this.error = error;
		}

		@NotNull
		public RXError getError()
		{
			return error;
		}

		@Override
		public String getMessage()
		{
			return error.getMessage();
		}

		@Override
		public String getLocalizedMessage()
		{
			// Without a locale this gives the same text as getMessage.
			return error.getMessage();
		}

		@Override
		public String getLocalizedMessage(Locale locale)
		{
			return error.getMessage(locale);
		}

		@Override
		public boolean equals(final Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}

			SSHError sshError = (SSHError) o;
			// Two messages are equal exactly when their RXErrors are equal, matching hashCode
			// below.
			return error.equals(sshError.error);

		}

		@Override
		public int hashCode()
		{
			return error.hashCode();
		}
	}
}
