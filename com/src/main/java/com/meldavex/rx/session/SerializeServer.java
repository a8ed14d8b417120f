/*
 * Asks one server to copy itself and returns the serialized bytes from the server's reply. A
 * nonzero success flag means the bytes are the copy, and the optional closure runs before they are
 * returned. Otherwise the bytes, if any, carry a serialized Throwable that is rematerialized and
 * rethrown as an RXException, while an empty payload gives a generic copy error.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.session.FailedToCopyServerError;
import com.meldavex.rx.util.Transporter;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.CopyServerRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerCopiedEvent;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class SerializeServer extends XServerEndPointTask<byte[], PseudoRawServerCopiedEvent>
{
	private final Runnable closure;

	SerializeServer(XServerEndPoint server, Runnable closure)
	{
		super(server);
		this.closure = closure;
	}

	@Override
	protected void sendRequestImpl() throws RXException
	{
		dispatchAndRelease(CopyServerRequestEnvelope.create());
	}

	@Override
	protected byte[] handleResponseImpl(PseudoRawServerCopiedEvent response)
		throws RXException
	{
		byte[] result = response.bytes;

		if ( response.success != 0 )
		{
			if ( closure != null )
				closure.run();

			logger.debug("{} resulted in {} bytes", toString(), result.length);
		}

		else if ( result.length > 0 )
		{
			Throwable rematerialized = null;
			try
			{
				rematerialized = (Throwable)Transporter.rematerialize(result);

				if ( rematerialized instanceof RXException )
				{
					logger.error("Sever copy failed", rematerialized);
					// An RXException from the server side keeps its own error object; any other
					// Throwable is reported as FailedToCopyServerError, with the original kept as
					// cause either way.
					throw new RXException(((RXException)rematerialized).getError(), rematerialized);
				}
				else
				{
					logger.error("Sever copy failed due to uncaught exception", rematerialized);
					throw new RXException(new FailedToCopyServerError(), rematerialized);
				}
			}
			catch (IOException | ClassNotFoundException e)
			{
				logger.error("Failed to rematerialize server copy exception", e);
				// If the failure itself cannot be deserialized, the generic copy error is thrown
				// with the deserialization failure as cause.
				throw new RXException(new FailedToCopyServerError(), e);
			}
		}
		else
		{
			logger.error("Server copy failed (No reason given)");
			throw new RXException(new FailedToCopyServerError());
		}

		return result;
	}

	@NotNull
	@Override
	public String toString()
	{ return "SerializeServer[" + server.getIndex() + "]"; }
}
