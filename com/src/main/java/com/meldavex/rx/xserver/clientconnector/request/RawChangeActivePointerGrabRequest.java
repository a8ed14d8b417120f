/*
 * Holds a decoded request to change an active pointer grab: a cursor, a timestamp and a pointer
 * event mask, with the opcode fixed to CHANGE_ACTIVE_POINTER_GRAB. createRealRequest hands the
 * whole object to a ChangeActivePointerGrabRequest for a Client, traceRequestData lets each field
 * write itself to the ProtocolDebugBuilder in declaration order, and hasTime reports that a time
 * is present. equals and hashCode both cover the base RawRequest state and all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ChangeActivePointerGrabRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SUPERCACHE({
    // Only the cursor joins opcode and length in this field set; timestamp and eventMask are not
    // in it.
    @FIELDSET({"opcode", "length", "cursorID"})
})
public class RawChangeActivePointerGrabRequest extends RawRequest {
    @NotNull
	public final RawCURSOR cursorID;
    @NotNull
	public final RawTIMESTAMP timestamp;
    @NotNull
	public final RawSETofPOINTER_EVENT eventMask;

    // Static and never read, so it adds no instance state; it only carries the PAD8 annotation
    // with an argument of 2.
    @SuppressWarnings("unused")
    @PAD8(2)
    private static final int pad = 0;

    public RawChangeActivePointerGrabRequest(int from, long sequence, @NotNull RawCURSOR cursorID, @NotNull RawTIMESTAMP timestamp, @NotNull RawSETofPOINTER_EVENT eventMask) {
        super(from, sequence, OpCode.CHANGE_ACTIVE_POINTER_GRAB);
        this.cursorID = cursorID;
        this.timestamp = timestamp;
        this.eventMask = eventMask;
    }

    @Override
    public @NotNull ChangeActivePointerGrabRequest createRealRequest(Client client) {
	    return new ChangeActivePointerGrabRequest(client, this);
    }

	@Override
	public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
		cursorID.debugString(protocolDebugBuilder);
		timestamp.debugString(protocolDebugBuilder);
		eventMask.debugString(protocolDebugBuilder);
	}

	// True for every instance, since the timestamp field is always present.
	@Override public boolean hasTime() { return true; }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawChangeActivePointerGrabRequest that = (RawChangeActivePointerGrabRequest) o;

		// eventMask is checked before timestamp, an order different from hashCode; this only
		// changes which mismatch is found first, not the result.
		if (!cursorID.equals(that.cursorID)) return false;
		if (!eventMask.equals(that.eventMask)) return false;
		return timestamp.equals(that.timestamp);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + cursorID.hashCode();
		result = 31 * result + timestamp.hashCode();
		result = 31 * result + eventMask.hashCode();
		return result;
	}
}
