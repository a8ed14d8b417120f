/*
 * Asks for compression to be turned on or off for one client. Unlike most pseudo requests here, it
 * takes an explicit client index, which the trace prints next to the enable flag.
 * createRealRequest hands this object to a SetCompressionRequest bound to the given client.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.SetCompressionRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSetCompressionRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
	/**
	 * Holds an XBoolean value as a raw int; the trace decodes it through the XBoolean enumeration
	 * rather than by testing for non-zero.
	 */
	@ENUM(XBoolean.class)
	public final int enable;

	@PAD8(3)
	private static final int pad = 0;

	public RawSetCompressionRequest(final int clientIndex, final int enable){
        super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.SetCompression, 0L);

		this.enable = enable;
    }

	@Override
	protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){
		protocolDebugBuilder.decimal("client ", this.clientIndex);
		protocolDebugBuilder.enumeration("enable", enable, XBoolean.class);
	}

	@Override
	public @NotNull Request createRealRequest(final Client client) {
		return new SetCompressionRequest(client, this);
	}
}
