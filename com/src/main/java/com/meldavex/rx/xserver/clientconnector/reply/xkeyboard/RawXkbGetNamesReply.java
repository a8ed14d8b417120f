/*
 * Holds the decoded reply to the XKB GetNames request as an immutable value of a device id and a
 * required names structure. The device id serves as the reply detail and is printed in the detail
 * part of debug output, while the names structure prints itself as the data part; equals and
 * hashCode extend the base reply with these two fields.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBNames;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetNames")
public class RawXkbGetNamesReply extends RawXKeyboardReply {

    /** Device Identifier */
    @DETAIL
    public final byte deviceID;

    @NotNull public final XKBNames names;

    /**
     * Stores both values as given; names is marked NotNull and is later dereferenced by equals,
     * hashCode and debugReplyData.
     */
    public RawXkbGetNamesReply(
            int clientIndex,
            long sequence,
            byte deviceID,
            @NotNull XKBNames names) {

        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.names = names;
    }

    @Override @Nullable public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetNames;
    }

    @Override public byte getDetail() {
        return deviceID;
    }

    @Override protected void debugReplyDetail(@NotNull final ProtocolDebugBuilder t) {
        // Masked with Mask.BYTE_MASK before being widened to int for decimal output.
        t.decimal("device-id", Mask.BYTE_MASK & deviceID);
    }

    @Override protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
        names.debugString(t);
    }

    /**
     * Needs the same class and equal base fields before comparing deviceID and names.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetNamesReply that = (RawXkbGetNamesReply) o;

        if (deviceID != that.deviceID) return false;
        if (!names.equals(that.names)) return false;

        return true;
    }

    @Override public int hashCode() {
        // Folds deviceID and names into the base hash with a multiplier of 31, so equal replies
        // hash alike.
        int result = super.hashCode();
        result = 31 * result + (int) deviceID;
        result = 31 * result + names.hashCode();
        return result;
    }
}
