/*
 * Holds a decoded ConfigureWindow request, in which valueMask decides which of seven optional
 * fields are present. Each optional field carries an IF expression testing one mask bit, and
 * traceRequestData tests the same bits, so the two must stay in step if a bit changes. Any bit
 * outside VALID_BITS_MASK makes the trailing pad array present, sized by getPadLength.
 * createRealRequest hands the object to a ConfigureWindowRequest, and equals and hashCode cover
 * every field except pad.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RawConfigureWindowRequest extends RawRequest {
    /**
     * The low seven bits, 0x0001 through 0x0040, one for each optional field from x to stackMode
     * in declaration order.
     */
    public static final int VALID_BITS_MASK = 0x007f;
    /**
     * Every bit above the seven valid ones; for example, a valueMask of 0x0081 has 0x0080 set
     * here, which enables the pad field.
     */
    public static final int INVALID_BITS_MASK = ~VALID_BITS_MASK;
    /**
     * Passed to getPadLength as the byte count of the fixed part of the request that precedes the
     * optional values.
     */
    public static final int FIXED_BYTES = 12;

    @NotNull
    public final RawWINDOW window;

    @CARD16
    @AUTO_CACHE
    public final int valueMask;

    /**
     * Static, so it holds no per-instance state; it marks a 16-bit padding slot after valueMask in
     * the wire layout.
     */
    @PAD16
    @SuppressWarnings("unused")
    private static final int pad16 = 0x0000;

    /**
     * Each numeric optional value is declared with pad32, occupying a 32-bit slot although only 16
     * bits carry the value.
     */
    @IF("(that.valueMask & 0x0001) != 0")
    @INT16(pad32 = true)
    @AUTO_CACHE
    public final short x;

    @IF("(that.valueMask & 0x0002) != 0")
    @INT16(pad32 = true)
    @AUTO_CACHE
    public final short y;

    @IF("(that.valueMask & 0x0004) != 0")
    @CARD16(pad32 = true)
    @AUTO_CACHE
    public final int width;

    @IF("(that.valueMask & 0x0008) != 0")
    @CARD16(pad32 = true)
    @AUTO_CACHE
    public final int height;

    @IF("(that.valueMask & 0x0010) != 0")
    @CARD16(pad32 = true)
    @AUTO_CACHE
    public final int borderWidth;

    /**
     * Present only with bit 0x0020; without it sibling may be null, which equals and hashCode
     * handle and tracing never dereferences.
     */
    @IF("(that.valueMask & 0x0020) != 0")
    public final RawWINDOW sibling;

    @IF("(that.valueMask & 0x0040) != 0")
    @ENUM(value = StackMode.class, rawType = WireTypeEnum.CARD32)
    public final int stackMode;

    /**
     * Excluded from equality, so two requests that differ only in these extra words compare equal.
     */
    @OmitFromEqualsAndHashCode
    @IF("(that.valueMask & RawConfigureWindowRequest.INVALID_BITS_MASK) != 0")
    @OBJECT_ARRAY(value = "RawConfigureWindowRequest.getPadLength(that.length, that.valueMask)", rawType = WireTypeEnum.INT32)
    public final int[] pad;

    public RawConfigureWindowRequest(
            int threadID,
            long sequenceNumber,
            @NotNull RawWINDOW window,
            int valueMask,
            short x,
            short y,
            int width,
            int height,
            int borderWidth,
            RawWINDOW sibling,
            int stackMode,
            int[] pad
    ) {
        super(threadID, sequenceNumber, OpCode.CONFIGURE_WINDOW);

        this.window = window;
        this.valueMask = valueMask;
        this.x = x;
        this.y = y;
        // These three values pass through RawUtil.isCARD16, and the field keeps whatever that call
        // returns.
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
        this.borderWidth = RawUtil.isCARD16(borderWidth);
        this.sibling = sibling;
        this.stackMode = stackMode;
        this.pad = pad;
    }

    @Override
    @NotNull
    public ConfigureWindowRequest createRealRequest(Client client) {
        return new ConfigureWindowRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        this.window.debugString(protocolDebugBuilder, "window");
        protocolDebugBuilder.enumSet("value-mask", this.valueMask, ConfigureWindowAttributes.class);

        // For example, a valueMask of 0x0005 traces x and width only and skips the other five
        // optional fields.
        if((this.valueMask & 0x0001) != 0) {
            protocolDebugBuilder.decimal("x", this.x);
        }

        if((this.valueMask & 0x0002) != 0) {
            protocolDebugBuilder.decimal("y", this.y);
        }

        if((this.valueMask & 0x0004) != 0) {
            protocolDebugBuilder.decimal("width", this.width);
        }

        if((this.valueMask & 0x0008) != 0) {
            protocolDebugBuilder.decimal("height", this.height);
        }

        if((this.valueMask & 0x0010) != 0) {
            protocolDebugBuilder.decimal("border-width", this.borderWidth);
        }

        if((this.valueMask & 0x0020) != 0) {
            sibling.debugString(protocolDebugBuilder, "sibling");
        }

        if((this.valueMask & 0x0040) != 0) {
            protocolDebugBuilder.enumeration("stack-mode", this.stackMode, StackMode.class);
        }
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawConfigureWindowRequest that = (RawConfigureWindowRequest) o;

        if (borderWidth != that.borderWidth) return false;
        if (height != that.height) return false;
        if (stackMode != that.stackMode) return false;
        if (valueMask != that.valueMask) return false;
        if (width != that.width) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!window.equals(that.window)) return false;
        // sibling is the only optional field compared null-safely, since it is the only
        // object-typed one.
        return sibling != null ? sibling.equals(that.sibling) : that.sibling == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        result = 31 * result + valueMask;
        // The shorts widen with sign extension, so an x of -1 contributes -1 here rather than
        // 65535.
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + borderWidth;
        result = 31 * result + (sibling != null ? sibling.hashCode() : 0);
        result = 31 * result + stackMode;
        return result;
    }
    /**
     * Delegates to RawGC_ATTRIBUTES.getPadLength with this request's FIXED_BYTES and
     * INVALID_BITS_MASK; the pad field's OBJECT_ARRAY expression calls it with the request length
     * and valueMask to size that array.
     */
    public static int getPadLength(int length, int valueMask) {
        return RawGC_ATTRIBUTES.getPadLength(length, FIXED_BYTES, valueMask, INVALID_BITS_MASK);
    }
}
