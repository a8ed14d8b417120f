/*
 * Holds the decoded reply to the XKB GetMap request as an immutable value of a device id and a
 * required keyboard map. The device id is returned as the reply detail and printed in the detail
 * part of debug output, while the map prints itself in the data part; equals and hashCode extend
 * the base reply with these two fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBMap;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetMap")
public class RawXkbGetMapReply extends RawXKeyboardReply {

    /** Device Identifier */
    @DETAIL
    public final byte deviceID;

    /** Keyboard map. */
    @NotNull public final XKBMap map;

    /**
     * Stores both values as given; map is marked NotNull and is later dereferenced by equals,
     * hashCode and debugReplyData.
     */
    public RawXkbGetMapReply(
            int clientIndex,
            long sequence,
            byte deviceID,
            @NotNull XKBMap map) {

        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.map = map;
    }

    @Override @Nullable public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetMap;
    }

    /**
     * Needs the same class and equal base fields before comparing deviceID and map.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetMapReply that = (RawXkbGetMapReply) o;

        if (deviceID != that.deviceID) return false;
        if (!map.equals(that.map)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds deviceID and map into the base hash with a multiplier of 31, matching the fields
        // equals uses.
        int result = super.hashCode();
        result = 31 * result + (int) deviceID;
        result = 31 * result + map.hashCode();
        return result;
    }

    @Override public byte getDetail() {
        return deviceID;
    }

    @Override protected void debugReplyDetail(@NotNull final ProtocolDebugBuilder t) {
        // Masked with Mask.BYTE_MASK before decimal output, as in the other XKB replies.
        t.decimal("device-id", Mask.BYTE_MASK & deviceID);
    }

    @Override protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        map.debugString(t);
    }
}
