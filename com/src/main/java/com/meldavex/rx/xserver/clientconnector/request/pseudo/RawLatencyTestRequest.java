/*
 * Holds a latency test pseudo request whose only payload is a 64-bit nanosecond timestamp, which
 * the trace method prints as a decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.INT64;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawLatencyTestRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
	@INT64
	public final long nanosSent;
	public RawLatencyTestRequest(long nanosSent)
	{
		// Client index and sequence number are fixed at 0, so only the timestamp differs between
		// instances.
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.LatencyTest, 0);
		this.nanosSent = nanosSent;
	}

	@Override
	protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("nanos-sent", nanosSent);
	}
}
