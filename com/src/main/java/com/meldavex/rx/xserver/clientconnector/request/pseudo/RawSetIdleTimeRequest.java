/*
 * Sets an idle time for a chosen timer as a pseudo request on client index 0. A 64-bit time is
 * split into two 32-bit fields, with the high half in time1 and the low half in time2, and getTime
 * joins them back. createRealRequest hands the object to a SetIdleTimeRequest.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.SetIdleTimeRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawSetIdleTimeRequest extends RawExtensionRequest<PseudoRequestsOpCode> {
	@INT32
	@CACHE("highOrderTime")
	public final int time1;
	@INT32
	@CACHE("lowOrderTime")
	public final int time2;
	@INT32
	public final int timerId; // indicates which timer to set.

	public RawSetIdleTimeRequest( final long time, int timerId ){
		// Splits the long value: time 0x100000005 gives time1 = 1 and time2 = 5, because the int
		// cast keeps only the low 32 bits.
		this((int)(time >> 32), (int)time, timerId);
	}

	public RawSetIdleTimeRequest( final int time1, final int time2, final int timerId ){
		super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.SetIdleTime, 0L);

		this.time1 = time1;
		this.time2 = time2;
		this.timerId = timerId;
	}

	public long getTime() {
		// The mask stops a negative low half from sign-extending. With time1 = 0 and time2 = -1
		// the result is 4294967295, whereas without the mask the OR would give -1.
		return (((long)time1) << 32) | (time2 & 0xffffffffL);
	}

	public int getTimerId() {
		return timerId;
	}

	/**
	 * Declared final, so no subclass can make this request report a time.
	 */
	@Override
	public final boolean hasTime() {
		return false;
	}

	@Override
	public @NotNull Request createRealRequest(final Client client) {
		return new SetIdleTimeRequest(client, this);
	}

	@Override
	protected void traceExtensionRequestData( final @NotNull ProtocolDebugBuilder protocolDebugBuilder ){
		protocolDebugBuilder.decimal("time", getTime());
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;

		final RawSetIdleTimeRequest that = (RawSetIdleTimeRequest) obj;

		return time1 == that.time1 && time2 == that.time2 && timerId == that.timerId;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + time1;
		result = 31 * result + time2;
		result = 31 * result + timerId;
		return result;
	}
}
