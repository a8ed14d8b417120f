/*
 * Marks a point in a client's request queue where that client's output buffer should be flushed.
 * The request has no payload beyond the base fields: client index, opcodes and sequence number.
 * createRealRequest turns it into a FlushClientOutputRequest for the given client.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.FlushClientOutputRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
		This request is inserted by clients into the queue to force client's buffer flush.
*/
@SUPERCACHE(@FIELDSET({"opcode", "minorOpcode", "length", "throttle"}))
public class RawFlushClientOutputRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@NotNull public static final String REQUEST_NAME = "PseudoFlushClientOutput";

	// The sequence number is passed on, unlike most pseudo-requests here, which pass 0.
	public RawFlushClientOutputRequest(int clientIndex, long sequenceNumber)
	{
		super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOFlushClientOutput, sequenceNumber);
	}

	@NotNull
	@Override
	public Request createRealRequest(Client client)
	{
		// The real request gets both the client and this raw object.
		return new FlushClientOutputRequest(client, this);
	}

	@NotNull
	@Override
	protected String getRequestName()
	{
		return REQUEST_NAME;
	}

	// The body is empty because the base fields are all the request carries.
	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// No request data to trace.
	}
}
