/*
 * Pseudo request that acknowledges an XDMCP error. It is not tied to any real client: the
 * constructor fixes the client index and sequence number at 0. It carries no payload, so tracing
 * adds nothing, and createRealRequest wraps it in the matching dix request.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.pseudo.AcknowledgeXDMCPErrorRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawAcknowledgeXDMCPErrorRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	public RawAcknowledgeXDMCPErrorRequest()
	{
		// The 0 client index and 0L sequence number are constants here because no client
		// connection issued this request.
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOAcknowledgeXDMCPError, 0L);
	}

	@NotNull
	@Override
	public AcknowledgeXDMCPErrorRequest createRealRequest(Client client)
	{
		return new AcknowledgeXDMCPErrorRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder)
	{
	}
}
