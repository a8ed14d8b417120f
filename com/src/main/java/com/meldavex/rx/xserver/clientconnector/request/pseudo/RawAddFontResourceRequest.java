/*
 * Pseudo request that links a font ID to a font index. Unlike most pseudo requests here, it takes
 * a real client index and sequence number, so it is attributed to a specific client.
 * createRealRequest passes the stored ID and index on to the dix AddFontResourceRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.AddFontResourceRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawAddFontResourceRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	/**
	 * Raw FONT resource ID; it formats itself for tracing through debugString.
	 */
	public final RawFONT fontID;
	/**
	 * The font slot the ID is bound to, written as a 32-bit integer.
	 */
	@INT32
	public final int fontIndex;

	public RawAddFontResourceRequest(int clientIndex, long sequenceNumber, RawFONT id, int fontIndex)
	{
		super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOAddFontResource, sequenceNumber);
		this.fontID = id;
		this.fontIndex = fontIndex;
	}

	@Override
	@NotNull
	public Request createRealRequest(Client client)
	{
		return new AddFontResourceRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The ID writes its own trace entry under "font-id", so the format of its value is decided
		// inside RawFONT.
		fontID.debugString(protocolDebugBuilder, "font-id");
		protocolDebugBuilder.decimal("font-index", fontIndex);
	}
}
