/*
 * Wraps the FSErrorCode of an error response from the font server. ReplySet.next throws it when
 * the queued response is a font server error, and equality and hashing depend on the code only.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.raw.error.FSErrorCode;

import org.jetbrains.annotations.NotNull;

public class FontServerErrorException extends FontServerException {
	@NotNull
	private final FSErrorCode error;

	public FontServerErrorException(@NotNull FSErrorCode error) {
		this.error = error;
	}

	@NotNull
	public FSErrorCode getError() {
		return error;
	}

	/**
	 * Codes are compared by identity rather than equals(), and message and stack trace play no
	 * part.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FontServerErrorException that = (FontServerErrorException)o;

		return error == that.error;
	}

	@Override
	public int hashCode()
	{
		return error.hashCode();
	}
}
