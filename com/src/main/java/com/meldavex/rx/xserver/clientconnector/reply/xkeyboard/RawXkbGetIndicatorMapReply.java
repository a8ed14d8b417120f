package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the XKB GetIndicatorMap reply for one client: a device id carried as the header detail
 * byte and one indicator map object for the body. The constructor fixes both. Debug output of the
 * body and equality beyond the device id and base fields are delegated to the map's own methods.
 */
@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetIndicatorMap")
public class RawXkbGetIndicatorMapReply extends RawXKeyboardReply {
    @DETAIL
    public final byte deviceID;

    /**
     * This field carries no width or padding annotation. Its type alone supplies the body's debug
     * text, equals and hashCode.
     */
    public final XKBIndicatorMap indicatorMap;

    /**
     * The map is stored by reference, so later changes to it alter this reply's equality and hash.
     */
    public RawXkbGetIndicatorMapReply(int clientIndex, long sequence, byte deviceID, XKBIndicatorMap indicatorMap) {
        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.indicatorMap = indicatorMap;
    }

    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetIndicatorMap;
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
        // indicatorMap is dereferenced here, so it must be non-null when debug output is built;
        // equals and hashCode accept null through Objects.
        indicatorMap.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetIndicatorMapReply that = (RawXkbGetIndicatorMapReply) o;

        // deviceID is compared first as a primitive byte; the map comparison runs only when the
        // ids match.
        return deviceID == that.deviceID
                && Objects.equals(indicatorMap, that.indicatorMap);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + deviceID;
        result = 31 * result + Objects.hashCode(indicatorMap);
        return result;
    }
}
