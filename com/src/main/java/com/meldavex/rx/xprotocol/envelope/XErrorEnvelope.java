package com.meldavex.rx.xprotocol.envelope;

import com.meldavex.rx.xserver.clientconnector.error.RawError;

/**
 * Envelope for an X error message. An X error message consists of a fixed
 * size header portion plus up to 21 pad bytes used to make the message 32 bytes in fixed length.
 *
 */
public abstract class XErrorEnvelope<ErrorType extends RawError> extends XResponseEnvelope<ErrorType>
{
	protected XErrorEnvelope(ErrorType error, int serverIndex)
	{
		super(error, serverIndex);
	}

	@Override
	public int getSize()
	{
		// Every X error is exactly 32 bytes, so the size never depends on the wrapped error type.
		return 32;
	}


	@SuppressWarnings("UnnecessaryLocalVariable")

	public final RawError getError()
	{
		RawError error = response;
		return error;
	}

}
