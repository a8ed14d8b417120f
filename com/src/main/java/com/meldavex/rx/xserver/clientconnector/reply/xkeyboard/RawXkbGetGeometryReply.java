/*
 * Holds the XKB GetGeometry reply for one client. The device id sits in the header detail byte,
 * and the whole body is a single geometry map object. Debug printing and value comparison beyond
 * the device id are handed to that map, so a reply's equality depends on the map's own equals and
 * hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBGeometryMap;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetGeometry")
public class RawXkbGetGeometryReply extends RawXKeyboardReply {
    /**
     * getDetail returns this, and debugReplyDetail prints it, so the id is reported as header
     * detail, not as reply data.
     */
    @DETAIL
    public final byte deviceID;

    /**
     * This is the only data field and carries no width or padding annotation here. What it prints
     * and how it compares are decided entirely by the map type.
     */
    public final XKBGeometryMap geometryMap;

    public RawXkbGetGeometryReply(int clientIndex, long sequence, byte deviceID, XKBGeometryMap geometryMap) {
        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.geometryMap = geometryMap;
    }

    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetGeometry;
    }

    @Override
    public byte getDetail() {
        return deviceID;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("device-id", deviceID);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        // Dereferences geometryMap, so the map must be non-null for debug output, whereas equals
        // and hashCode tolerate null through Objects.
        geometryMap.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetGeometryReply that = (RawXkbGetGeometryReply) o;

        return deviceID == that.deviceID
                && Objects.equals(geometryMap, that.geometryMap);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The byte sign-extends before mixing, so ids above 127 contribute negative values.
        result = 31 * result + deviceID;
        result = 31 * result + Objects.hashCode(geometryMap);
        return result;
    }
}
