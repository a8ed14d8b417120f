/*
 * Holds one decoded configure-window request of the window-manager extension, in the layout marked
 * historical. The field annotations give each value's wire type, and the @IF conditions tie the x,
 * y, width, height, sibling and stack-mode fields to bits of valueMask. traceExtensionRequestData
 * tests those same bits, so it prints only the fields flagged as present. equals and hashCode
 * cover every field whatever the mask holds.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
public final class RawRWMConfigureWindowRequest_1_1 extends RawExtensionRequest<ReflectionWindowManagerOpCode> {
    @INT32 public final int serverIndex;
    public final RawWINDOW window;
    /**
     * Bit set selecting the optional fields below: 0x0001 x, 0x0002 y, 0x0004 width, 0x0008
     * height, 0x0020 sibling, 0x0040 stack mode; for example a mask of 0x0003 means only x and y
     * carry meaning.
     */
    @CARD16 public final int valueMask;
    @PAD16 private static final int pad16 = 0;
    @INT16 (pad32 = true) @IF("(that.valueMask & 0x0001) != 0") public final int x;
    @INT16 (pad32 = true) @IF("(that.valueMask & 0x0002) != 0") public final int y;
    @CARD16 (pad32 = true) @IF("(that.valueMask & 0x0004) != 0") public final int width;
    @CARD16 (pad32 = true) @IF("(that.valueMask & 0x0008) != 0") public final int height;
    @CACHE("windowCache") @IF("(that.valueMask & 0x0020) != 0") public final RawWINDOW sibling;
    @ENUM(value = StackMode.class, rawType = WireTypeEnum.CARD32) @IF("(that.valueMask & 0x0040) != 0") public final int stackMode;

    /**
     * Passes the extension opcode and the RWMConfigureWindow minor opcode to the base class, which
     * is how the request identifies itself without a field of its own.
     */
    public RawRWMConfigureWindowRequest_1_1(final int clientIndex, final long sequenceNumber, final int serverIndex, final RawWINDOW window, final int valueMask, final int x, final int y, final int width, final int height, final RawWINDOW sibling, final int stackMode) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMConfigureWindow, sequenceNumber);
        this.serverIndex = serverIndex;
        this.window = window;
        this.valueMask = valueMask;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.sibling = sibling;
        this.stackMode = stackMode;
    }

    @Override
    public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("server index", serverIndex);
        window.debugString(protocolDebugBuilder, "window");
        // Prints the mask as a set of ConfigureWindowAttributes, then each optional field only
        // when its bit is set, in declaration order.
        protocolDebugBuilder.enumSet("value-mask", valueMask, ConfigureWindowAttributes.class);
        // The short cast reads the low 16 bits as signed, so a stored 0xFFFF prints as -1 for x or
        // y, while width and height skip the cast and print unsigned.
        if ((valueMask & 0x0001) != 0) protocolDebugBuilder.decimal("x", (short) (x & Mask.SHORT_MASK));
        if ((valueMask & 0x0002) != 0) protocolDebugBuilder.decimal("y", (short) (y & Mask.SHORT_MASK));
        if ((valueMask & 0x0004) != 0) protocolDebugBuilder.decimal("width", width & Mask.SHORT_MASK);
        if ((valueMask & 0x0008) != 0) protocolDebugBuilder.decimal("height", height & Mask.SHORT_MASK);
        // todo: verify this is really "sibling"
        if ((valueMask & 0x0020) != 0) sibling.debugString(protocolDebugBuilder, "sibling");
        if ((valueMask & 0x0040) != 0) protocolDebugBuilder.enumeration("stack-mode", stackMode, StackMode.class);
    }

    /**
     * Requires exactly the same class and equal base-class state, then compares every field,
     * including those whose mask bit is clear; a null window or sibling matches only another null.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRWMConfigureWindowRequest_1_1 that = (RawRWMConfigureWindowRequest_1_1)obj;

        return height == that.height && serverIndex == that.serverIndex &&
            stackMode == that.stackMode && valueMask == that.valueMask &&
            width == that.width && x == that.x && y == that.y && (sibling != null ? sibling.equals(that.sibling) :
            that.sibling == null) && (window != null ? window.equals(that.window) : that.window == null);

    }

    /**
     * Folds the base hash and each field that equals compares with the multiplier 31, a null
     * reference counting as 0, so equal requests always hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + serverIndex;
        result = 31 * result + (window != null ? window.hashCode() : 0);
        result = 31 * result + valueMask;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (sibling != null ? sibling.hashCode() : 0);
        result = 31 * result + stackMode;
        return result;
    }
}
