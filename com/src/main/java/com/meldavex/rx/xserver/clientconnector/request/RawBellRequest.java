/*
 * Holds a decoded bell request whose only payload is a signed byte percent, with the opcode fixed
 * to BELL. The percent also serves as the detail value, is traced in decimal, and joins
 * RawRequest's state in equals and hashCode. createRealRequest wraps the object in a BellRequest
 * for a Client.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.BellRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 {
   CARD8       opcode
   CARD8       percent
   CARD16      length
 }
 */
@SUPERCACHE({
    @FIELDSET({"opcode", "length", "percent"})
})
public final class RawBellRequest extends RawRequest {

	@DETAIL
	public final byte percent;

	public RawBellRequest(int from, long sequence, byte percent) {
		super(from, sequence, OpCode.BELL);
		this.percent = percent;
	}

	// The byte widens to int with sign extension, so a stored -50 comes back as -50, not 206.
	@Override public int getDetail() { return percent; }

	@NotNull
	@Override public BellRequest createRealRequest(Client client) {
		return new BellRequest(client, this);
	}

	@Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		protocolDebugBuilder.decimal("percent", percent);
    }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawBellRequest that = (RawBellRequest) o;

		return percent == that.percent;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The cast is the same sign-extending widening; a super hash h and a percent of -1 give
		// 31*h - 1.
		result = 31 * result + (int) percent;
		return result;
	}
}
