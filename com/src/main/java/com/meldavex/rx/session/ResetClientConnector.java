/*
 * Resets a client connector by dispatching a pseudo reset event built from the manager's current
 * settings. Those settings are whether RWM is enabled, user authentication, network-activity
 * logging and the enabled extension opcodes. The raw reset request received back carries nothing,
 * so the task's result is null.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoResetClientConnectorEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientConnectorResetRequest;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.jetbrains.annotations.NotNull;

final class ResetClientConnector extends ClientConnectorEndPointTask<Void, RawClientConnectorResetRequest>
{
	ResetClientConnector(@NotNull final ClientConnectorEndPoint clientConnector)
	{
		super(clientConnector);
	}

	@Override
	protected void sendResponseImpl() throws RXException
	{
		boolean startRWM = clientConnector.getManager().isRwmEnabled();
		boolean userAuthEnabled = clientConnector.getManager().isUserAuthEnabled();
		boolean logNetworkActivity = clientConnector.getManager().isLogNetworkActivity();
		OpCode[] extensions = clientConnector.getManager().getEnabledExtensions();

		// Each boolean flag is sent as 1 or 0; the first argument is passed as -1.
		dispatchAndRelease(
			PseudoResetClientConnectorEventEnvelope.create(
				-1, startRWM ? 1 : 0, userAuthEnabled ? 1 : 0, logNetworkActivity ? 1 : 0, extensions));
	}

	@Override
	protected @SuppressWarnings("ReturnOfNull") Void handleRequestImpl(
		final RawClientConnectorResetRequest request)
		throws RXException
	{ return null; }

	@Override
	public String toString()
	{ return "ResetClientConnector[" + clientConnector.getIndex() + "]"; }
}
