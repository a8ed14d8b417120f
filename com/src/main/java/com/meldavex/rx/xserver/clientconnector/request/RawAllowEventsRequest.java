/*
 * Holds a decoded allow-events request: an int mode tagged with the AllowEventsMode enum and a
 * timestamp, with the opcode fixed to ALLOW_EVENTS. The mode doubles as the request's detail value
 * through getDetail, and hasTime reports that the request carries a time. createRealRequest wraps
 * the object in an AllowEventsRequest for a Client, and equals and hashCode cover the base state
 * plus mode and timestamp.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.AllowEventsRequest;
import com.meldavex.rx.xserver.protocol.AllowEventsMode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@SUPERCACHE({
    // Unlike the colour requests, this field set includes mode, the same field marked DETAIL.
    @FIELDSET({"opcode", "length", "mode"})
})
public class RawAllowEventsRequest extends RawRequest {
	@DETAIL
	@ENUM(AllowEventsMode.class)
	public final int mode;
    @NotNull
	public final RawTIMESTAMP timestamp;

    public RawAllowEventsRequest(int from, long sequence, int mode, @NotNull RawTIMESTAMP timestamp) {
        super(from, sequence, OpCode.ALLOW_EVENTS);
        this.mode = mode;
        this.timestamp = timestamp;
    }

	// Returns mode unchanged, so a caller reading the detail gets exactly the value passed to the
	// constructor.
	@Override public int getDetail() { return mode; }

    @Override
    public @NotNull AllowEventsRequest createRealRequest(Client client) {
	    return new AllowEventsRequest(client, this);
    }

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		// The mode is passed with AllowEventsMode.class to enumeration rather than to a plain
		// numeric writer.
		protocolDebugBuilder.enumeration("mode", mode, AllowEventsMode.class);
		timestamp.debugString(protocolDebugBuilder);
	}

	// True for every instance, matching the timestamp field the class always holds.
	@Override public boolean hasTime() { return true; }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawAllowEventsRequest that = (RawAllowEventsRequest) o;

		if (mode != that.mode) return false;
		return timestamp.equals(that.timestamp);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + mode;
		result = 31 * result + timestamp.hashCode();
		return result;
	}
}
