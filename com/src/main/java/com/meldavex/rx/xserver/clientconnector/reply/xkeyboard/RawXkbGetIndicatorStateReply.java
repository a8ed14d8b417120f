/*
 * Holds the XKB GetIndicatorState reply for one client: a device id reported as the header detail
 * byte and a 32-bit indicator state, padded to the full reply size. The constructor fixes both
 * values. getDetail and debugReplyDetail expose the id, debugReplyData prints the state, and
 * equals and hashCode compare the two values together with the base class.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbGetIndicatorState")
public class RawXkbGetIndicatorStateReply extends RawXKeyboardReply {
    @DETAIL
    public final byte deviceID;

    /**
     * A CARD32 fits all 32 bits of an int, but a value with bit 31 set reads as negative in Java;
     * 0x80000000 is -2147483648. Equality and hashing still stay exact because the bits are
     * unchanged.
     */
    @CARD32
    public final int indicatorState;

    /**
     * 8 header bytes plus the 4-byte state plus 20 pad bytes make the 32-byte reply.
     */
    @PAD8(20)
    private static final int pad = 0;

    public RawXkbGetIndicatorStateReply(int clientIndex, long sequence, byte deviceID, int indicatorState) {
        super(clientIndex, sequence);
        this.deviceID = deviceID;
        this.indicatorState = indicatorState;
    }

    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbGetIndicatorState;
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
        t.decimal("indicator-state", indicatorState);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbGetIndicatorStateReply that = (RawXkbGetIndicatorStateReply) o;

        return deviceID == that.deviceID
                && indicatorState == that.indicatorState;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + deviceID;
        // The int state is added directly with no unsigned conversion, matching how equals
        // compares it.
        result = 31 * result + indicatorState;
        return result;
    }
}
