/*
 * Holds the four fields that open a reply part inside a GetKbdByName reply, writes them to the
 * protocol debug output as unsigned decimal numbers, and compares and hashes all four.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The header of a reply part within an XKB GetKbdByName reply.
 */
@DataTypeProtocol
public class RawReplyHeader implements Serializable {
    /**
     * Both byte fields keep the signed Java byte; code that needs the CARD8 value masks it with
     * 0xFF, as debugString does.
     */
    @CARD8 public final byte eventCode;
    @CARD8 public final byte deviceID;
    @CARD16 public final int sequence;
    @CARD32 public final int extraLength;

    public RawReplyHeader(byte eventCode, byte deviceID, int sequence, int extraLength) {
        this.eventCode = eventCode;
        this.deviceID = deviceID;
        this.sequence = sequence;
        this.extraLength = extraLength;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // Example: an eventCode byte of -1 prints as 255.
        t.decimal("type", eventCode & 0xFF);
        t.decimal("device-id", deviceID & 0xFF);
        t.decimal("sequence", sequence);
        // Widening to long before masking keeps the CARD32 unsigned, so an extraLength of -1
        // prints as 4294967295.
        t.decimal("length", extraLength & 0xFFFFFFFFL);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawReplyHeader that = (RawReplyHeader) o;

        return eventCode == that.eventCode
                && deviceID == that.deviceID
                && sequence == that.sequence
                && extraLength == that.extraLength;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // The signed byte values go into the hash, which stays consistent with equals because
        // equals compares the same signed values.
        result = 31 * result + eventCode;
        result = 31 * result + deviceID;
        result = 31 * result + sequence;
        result = 31 * result + extraLength;
        return result;
    }
}
