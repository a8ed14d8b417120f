/*
 * Encodes a flush-client-output pseudo-request that carries one XBoolean throttle flag followed by
 * three padding bytes. The client index and sequence number pass straight to the base class.
 * equals and hashCode add throttle to the base comparison, and the trace prints it as an XBoolean
 * name.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
		This request is inserted by clients into the queue to force client's buffer flush.
*/
@Historical @SUPERCACHE(@FIELDSET({"opcode", "minorOpcode", "length", "throttle"}))
public class RawFlushClientOutputRequest_3_0_130 extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@NotNull public static final String REQUEST_NAME = "PseudoFlushClientOutput";

	// Stored as an int, but written and read through the XBoolean enumeration.
	@ENUM(XBoolean.class) public final int throttle;

	// Static, so it adds no per-object state; it declares only the three padding bytes after
	// throttle.
	@PAD8(3) private static final int pad=0;

	public RawFlushClientOutputRequest_3_0_130(int clientIndex, long sequenceNumber, int throttle)
	{
		super(clientIndex, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOFlushClientOutput, sequenceNumber);
		this.throttle = throttle;
	}


	@NotNull
	@Override
	protected String getRequestName()
	{
		return REQUEST_NAME;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		// The enumeration call prints the XBoolean name for the value rather than the bare number.
		protocolDebugBuilder.enumeration("throttle", throttle, XBoolean.class);
	}

	// Exact class match plus the super check come first, so throttle is compared only between two
	// requests of this class.
	@Override
	public boolean equals(@Nullable Object obj)
	{
		if(this == obj) return true;
		if(obj == null || getClass() != obj.getClass()) return false;
		if(!super.equals(obj)) return false;

		RawFlushClientOutputRequest_3_0_130 that = (RawFlushClientOutputRequest_3_0_130)obj;

		return throttle == that.throttle;

	}

	// With a super hash h and throttle 1, the result is 31*h+1.
	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31*result + throttle;
		return result;
	}
}
