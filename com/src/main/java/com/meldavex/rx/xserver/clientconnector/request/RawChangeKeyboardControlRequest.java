/*
 * Holds one decoded ChangeKeyboardControl request: a value mask and up to eight optional keyboard
 * settings, each present on the wire only when its mask bit is set. The @IF and @OBJECT_ARRAY
 * annotations state these conditions in terms of the mask and the request length. A trailing pad
 * array appears only when unknown mask bits are set, and its length comes from getPadLength.
 * createRealRequest hands the request to ChangeKeyboardControlRequest. Tracing follows the mask,
 * while equals and hashCode compare all eight values but not the pad.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.AutoRepeatMode;
import com.meldavex.rx.xserver.dix.request.ChangeKeyboardControlRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ChangeKeyboardControl request as read from the wire; the fields keep the order of its envelope.
 */
public class RawChangeKeyboardControlRequest extends RawRequest {
    /**
     * The eight known value-mask bits, key-click-percent to auto-repeat-mode.
     */
    public static final int VALID_BITS_MASK = 0xFF;
    /**
     * Every bit above the low eight, so the value is 0xFFFFFF00. Any of these bits set in
     * valueMask makes the pad array present.
     */
    public static final int INVALID_BITS_MASK = ~VALID_BITS_MASK;
    /**
     * The request header and the value mask, before the value list.
     */
    public static final int FIXED_BYTES = 8;

    /**
     * One bit per optional field, in field order from bit 0x0001 to bit 0x0080. For a valueMask of
     * 0x0005 only keyClickPercent and bellPitch are present.
     */
    @CARD32 public final int valueMask;

    @IF("(that.valueMask & 0x0001) != 0")
    @CARD32 public final int keyClickPercent;

    @IF("(that.valueMask & 0x0002) != 0")
    @CARD32 public final int bellPercent;

    @IF("(that.valueMask & 0x0004) != 0")
    @CARD32 public final int bellPitch;

    @IF("(that.valueMask & 0x0008) != 0")
    @CARD32 public final int bellDuration;

    @IF("(that.valueMask & 0x0010) != 0")
    @CARD32 public final int led;

    /**
     * Present only with bit 0x0020. It is traced by its XBoolean name rather than as a number.
     */
    @IF("(that.valueMask & 0x0020) != 0")
    @CARD32 @ENUM(XBoolean.class) public final int ledMode;

    @IF("(that.valueMask & 0x0040) != 0")
    @CARD32 public final int key;

    /**
     * Present only with bit 0x0080. It is traced by its AutoRepeatMode name.
     */
    @IF("(that.valueMask & 0x0080) != 0")
    @CARD32 @ENUM(AutoRepeatMode.class) public final int autoRepeatMode;

    /**
     * Present only when unknown mask bits are set, its length computed by getPadLength. Like the
     * pad of ConfigureWindow it is left out of equals and hashCode.
     */
    @OmitFromEqualsAndHashCode
    @IF("(that.valueMask & RawChangeKeyboardControlRequest.INVALID_BITS_MASK) != 0")
    @OBJECT_ARRAY(value = "RawChangeKeyboardControlRequest.getPadLength(that.length, that.valueMask)", rawType = WireTypeEnum.INT32)
    @Nullable public final int[] pad;

    public RawChangeKeyboardControlRequest(int clientIndex, long sequenceNumber, int valueMask, int keyClickPercent, int bellPercent, int bellPitch, int bellDuration, int led, int ledMode, int key, int autoRepeatMode, @Nullable int[] pad) {
        // Unlike the tagged GLX requests, the base class here takes only the client index, the
        // sequence number and the fixed CHANGE_KEYBOARD_CONTROL opcode.
        super(clientIndex, sequenceNumber, OpCode.CHANGE_KEYBOARD_CONTROL);

        this.valueMask = valueMask;
        this.keyClickPercent = keyClickPercent;
        this.bellPercent = bellPercent;
        this.bellPitch = bellPitch;
        this.bellDuration = bellDuration;
        this.led = led;
        this.ledMode = ledMode;
        this.key = key;
        this.autoRepeatMode = autoRepeatMode;
        // The array is stored as given, without a copy, and may be null.
        this.pad = pad;
    }

    /**
     * The count of words after the values of the set known bits, taken from the request length.
     */
    public static int getPadLength(int length, int valueMask) {
        // Passes the request length, the 8 fixed bytes and the unknown-bit mask to the helper
        // shared with RawGC_ATTRIBUTES, which does the counting. The pad annotation calls this
        // method with the request's own length and valueMask.
        return RawGC_ATTRIBUTES.getPadLength(length, FIXED_BYTES, valueMask, INVALID_BITS_MASK);
    }

    @NotNull
    @Override
    public ChangeKeyboardControlRequest createRealRequest(Client client) {
        // Each call builds a new ChangeKeyboardControlRequest that reads its values from this raw
        // request.
        return new ChangeKeyboardControlRequest(client, this);
    }

    @Override
    protected void traceRequestData(@NotNull ProtocolDebugBuilder t) {
        // The mask is always traced in hex. After it, only the values whose bit is set are traced,
        // in bit order, so a valueMask of 0x21 adds key-click-percent and led-mode. Unknown bits
        // and the pad are never traced.
        t.hexInt("value-mask", valueMask);
        if ((valueMask & 0x01) != 0) t.decimal("key-click-percent", keyClickPercent);
        if ((valueMask & 0x02) != 0) t.decimal("bell-percent", bellPercent);
        if ((valueMask & 0x04) != 0) t.decimal("bell-pitch", bellPitch);
        if ((valueMask & 0x08) != 0) t.decimal("bell-duration", bellDuration);
        if ((valueMask & 0x10) != 0) t.decimal("led", led);
        if ((valueMask & 0x20) != 0) t.enumeration("led-mode", ledMode, XBoolean.class);
        if ((valueMask & 0x40) != 0) t.decimal("key", key);
        if ((valueMask & 0x80) != 0) t.enumeration("auto-repeat-mode", autoRepeatMode, AutoRepeatMode.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawChangeKeyboardControlRequest that = (RawChangeKeyboardControlRequest) o;

        // All eight values are compared whatever the mask holds, so two requests with the same
        // mask differ when a field whose bit is clear holds different numbers.
        return valueMask == that.valueMask
                && keyClickPercent == that.keyClickPercent
                && bellPercent == that.bellPercent
                && bellPitch == that.bellPitch
                && bellDuration == that.bellDuration
                && led == that.led
                && ledMode == that.ledMode
                && key == that.key
                && autoRepeatMode == that.autoRepeatMode;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The fields are folded in declaration order, each step multiplying by 31. Reordering
        // these lines changes the hash but not equality.
        result = 31 * result + valueMask;
        result = 31 * result + keyClickPercent;
        result = 31 * result + bellPercent;
        result = 31 * result + bellPitch;
        result = 31 * result + bellDuration;
        result = 31 * result + led;
        result = 31 * result + ledMode;
        result = 31 * result + key;
        result = 31 * result + autoRepeatMode;
        return result;
    }
}
