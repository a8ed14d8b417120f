/*
 * Sets the time as a pseudo request on client index 0, storing a 64-bit time as two 32-bit halves:
 * time1 takes the high word and time2 the low word. getTime rejoins them for tracing, and
 * createRealRequest passes this object to a SetTimeRequest. hasTime is fixed at false and cannot
 * be overridden.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.SetTimeRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawSetTimeRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
	@INT32
	@CACHE("highOrderTime")
	public final int time1;
	@INT32
	@CACHE("lowOrderTime")
	public final int time2;

	public RawSetTimeRequest( final long time ){
		// The arithmetic shift keeps the sign: a time of -1 splits into time1 = -1 and time2 = -1,
		// and getTime rejoins them to -1.
		this((int)(time >> 32), (int)time);
	}

	public RawSetTimeRequest( final int time1, final int time2 ){
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOSetTime, 0L);

		this.time1 = time1;
		this.time2 = time2;
	}

	public long getTime() {
		// Masking the low half to 32 unsigned bits is required; without the mask, a time2 with its
		// top bit set would sign-extend and overwrite time1 in the result.
		return (((long)time1) << 32) | (time2 & 0xffffffffL);
	}

	@Override
	public final boolean hasTime() {
		return false;
	}

	@Override
	public @NotNull Request createRealRequest(final Client client) {
		return new SetTimeRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){
		protocolDebugBuilder.decimal("time", getTime());
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		final RawSetTimeRequest that = (RawSetTimeRequest) obj;

		return time1 == that.time1 && time2 == that.time2;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + time1;
		result = 31 * result + time2;
		return result;
	}
}
