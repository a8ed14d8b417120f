/*
 * Carries the RXError that ended a font server connection. ReplySet.next throws it when the queued
 * response is a close-connection notice, and equality and hashing depend on that error alone.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class FontServerConnectionException extends FontServerException {
	@NotNull
	private final RXError error;

	public FontServerConnectionException(@NotNull RXError error) {
		this.error = error;
	}

	@NotNull
	public RXError getError() {
		return error;
	}

	/**
	 * Message and stack trace are ignored, so any two instances holding equal errors compare
	 * equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FontServerConnectionException that = (FontServerConnectionException)o;

		return error.equals(that.error);
	}

	@Override
	public int hashCode()
	{
		return error.hashCode();
	}
}
