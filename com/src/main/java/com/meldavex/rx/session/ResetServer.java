/*
 * Sends a reset-server request to one server endpoint and, once the matching pseudo reset event
 * arrives, completes with no value; the event's contents are ignored.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.ResetServerRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerResetEvent;

import org.jetbrains.annotations.NotNull;

final class ResetServer extends XServerEndPointTask<Void, PseudoRawServerResetEvent>
{
	ResetServer(XServerEndPoint server)
	{ super(server); }

	@Override
	protected void sendRequestImpl() throws RXException
	{
		dispatchAndRelease(ResetServerRequestEnvelope.create());
	}

	@Override
	protected @SuppressWarnings("ReturnOfNull") Void handleResponseImpl(PseudoRawServerResetEvent response) throws RXException
	{ return null; }

	@NotNull
	@Override
	public String toString()
	{ return "ResetServer[" + server.getIndex() + "]"; }
}
