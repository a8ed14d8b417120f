package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.GetXSelectionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Pseudo-request with no data of its own. Client index and sequence number are both 0.
 */
public class RawGetXSelectionRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	public RawGetXSelectionRequest()
	{
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOGetXSelectionRequest, 0);
	}

	/**
	 * Empty because the request has no fields to trace.
	 */
	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
	}

	/**
	 * Creates the request.
	 * @param client the client generating the request.
	 * @return a request. Typically the one bound with this raw request, except for pseudo requests
	 * which have nothing in common with their raw representation.
	 */
	@NotNull
	@Override
	public Request createRealRequest(Client client)
	{
		// Passes this object so the built request is bound to it.
		return new GetXSelectionRequest(client, this);
	}
}
