/*
 * Holds the XKB PerClientFlags reply for one client: four 32-bit flag words padded to the full
 * reply size. The constructor fixes all four. Unlike the device-specific XKB replies, this class
 * declares no device id and does not override getDetail or debugReplyDetail. debugReplyData prints
 * the words in order, and equals and hashCode combine them with the base class.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.X_KEYBOARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode", minorOpcode = "XkbPerClientFlags")
public class RawXkbPerClientFlagsReply extends RawXKeyboardReply {
    /**
     * CARD32 values fill the whole int, so a word with bit 31 set reads as negative in Java.
     * Comparisons and hashing still use the exact bits.
     */
    @CARD32
    public final int supported;

    @CARD32
    public final int value;

    @CARD32
    public final int autoControls;

    @CARD32
    public final int autoControlValues;

    /**
     * 8 header bytes plus four 4-byte words (16) plus these 8 pad bytes make the 32-byte reply.
     */
    @PAD8(8)
    private static final int pad = 0;

    public RawXkbPerClientFlagsReply(int clientIndex, long sequence, int supported, int value, int autoControls, int autoControlValues) {
        super(clientIndex, sequence);
        this.supported = supported;
        this.value = value;
        this.autoControls = autoControls;
        this.autoControlValues = autoControlValues;
    }

    @Override
    public XKeyboardOpCode getMinorOpCode() {
        return XKeyboardOpCode.XkbPerClientFlags;
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("supported", supported);
        t.decimal("value", value);
        t.decimal("auto-controls", autoControls);
        t.decimal("auto-control-values", autoControlValues);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXkbPerClientFlagsReply that = (RawXkbPerClientFlagsReply) o;

        // All four words must match, after the base-class fields, for two replies to be equal.
        return supported == that.supported
                && value == that.value
                && autoControls == that.autoControls
                && autoControlValues == that.autoControlValues;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each word is mixed in with the usual multiply-by-31 step in declaration order, so
        // swapping two different words changes the hash.
        result = 31 * result + supported;
        result = 31 * result + value;
        result = 31 * result + autoControls;
        result = 31 * result + autoControlValues;
        return result;
    }
}
