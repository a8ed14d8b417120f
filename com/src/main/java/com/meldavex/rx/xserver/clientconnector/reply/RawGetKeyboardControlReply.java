/*
 * Reply to GetKeyboardControl. The auto-repeat mode goes in the detail byte, followed by the LED
 * mask, the key-click and bell percents, the bell pitch and duration, two pad bytes and the
 * per-key auto-repeat bytes. The annotations give each field's wire width (CARD8, CARD16, CARD32),
 * but every Java field is an int, so callers must keep values within those widths. The base class
 * prints the detail before the data.
 */
package com.meldavex.rx.xserver.clientconnector.reply;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(OpCode.GET_KEYBOARD_CONTROL)
public class RawGetKeyboardControlReply extends RawReply {
    @DETAIL
    public final int autoRepeat;

    /**
     * Unsigned 32 bits on the wire held in a signed int, so a mask with the top bit set reads as
     * negative in Java.
     */
    @CARD32
    public final int ledMask;

    /**
     * An 8-bit field kept in an int; values outside 0..255 do not fit the annotated width.
     */
    @CARD8
    public final int keyClickPercent;

    @CARD8
    public final int bellPercent;

    @CARD16
    public final int bellPitch;

    @CARD16
    public final int bellDuration;

    @PAD8(2)
    private static final int pad = 0;

    /**
     * Stored by reference without copying; equals and hashCode compare its contents.
     */
    public final byte[] autoRepeats;

    public RawGetKeyboardControlReply(int clientIndex, long sequence, int autoRepeat, int ledMask, int keyClickPercent, int bellPercent, int bellPitch, int bellDuration, byte[] autoRepeats) {
        super(clientIndex, sequence);
        this.autoRepeat = autoRepeat;
        this.ledMask = ledMask;
        this.keyClickPercent = keyClickPercent;
        this.bellPercent = bellPercent;
        this.bellPitch = bellPitch;
        this.bellDuration = bellDuration;
        this.autoRepeats = autoRepeats;
    }

    @Override
    public OpCode getMajorOpCode() {
        return OpCode.GET_KEYBOARD_CONTROL;
    }

    @Override
    public byte getDetail() {
        // Only the low 8 bits survive the cast, e.g. 1 stays 1 and 258 becomes 2.
        return (byte) autoRepeat;
    }

    @Override
    protected void debugReplyDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("auto-repeat", autoRepeat);
    }

    @Override
    protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("led-mask", ledMask);
        t.decimal("key-click-percent", keyClickPercent);
        t.decimal("bell-percent", bellPercent);
        t.decimal("bell-pitch", bellPitch);
        t.decimal("bell-duration", bellDuration);
        // Printed last, after all the fixed-size fields, in declaration order.
        t.array("auto-repeats", autoRepeats);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGetKeyboardControlReply that = (RawGetKeyboardControlReply) o;

        // Every field takes part, with the array compared by content, so a reply rebuilt from the
        // same values equals the original.
        return autoRepeat == that.autoRepeat
                && ledMask == that.ledMask
                && keyClickPercent == that.keyClickPercent
                && bellPercent == that.bellPercent
                && bellPitch == that.bellPitch
                && bellDuration == that.bellDuration
                && Arrays.equals(autoRepeats, that.autoRepeats);
    }

    @Override
    public int hashCode() {
        // Starts from the base class hash, which already covers the sequence, then folds in each
        // field times 31 in declaration order.
        int result = super.hashCode();
        result = 31 * result + autoRepeat;
        result = 31 * result + ledMask;
        result = 31 * result + keyClickPercent;
        result = 31 * result + bellPercent;
        result = 31 * result + bellPitch;
        result = 31 * result + bellDuration;
        result = 31 * result + Arrays.hashCode(autoRepeats);
        return result;
    }
}
