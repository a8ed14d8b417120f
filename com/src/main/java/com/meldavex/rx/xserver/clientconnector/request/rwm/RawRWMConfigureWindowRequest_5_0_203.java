/*
 * Holds one decoded configure-window request of the window-manager extension in the layout marked
 * historical, where no field depends on a mask. It carries a source server index, screen and
 * change number, the target window with the sibling above it, and a full geometry.
 * traceExtensionRequestData prints every field unconditionally. equals and hashCode treat the
 * request as a value over the same fields plus the base-class state.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Historical
public final class RawRWMConfigureWindowRequest_5_0_203 extends RawExtensionRequest<ReflectionWindowManagerOpCode> {

    @INT16 @TRANSLATE("-1") public final int sourceServerIndex;
    @CARD16 public final int screen;
    @INT32 public final int changeNum;
    @CACHE("windowCache") public final RawWINDOW window;
    @CACHE("windowCache") public final RawWINDOW aboveSibling;
    /**
     * Coordinates are declared signed 16-bit and sizes unsigned 16-bit, but all are held in int
     * fields.
     */
    @INT16 public final int x;
    @INT16 public final int y;
    @CARD16 public final int width;
    @CARD16 public final int height;

    /**
     * Assigns each field once from its parameter, so the assignment order, which differs from the
     * declaration order, has no effect.
     */
    public RawRWMConfigureWindowRequest_5_0_203(final int clientIndex, final long sequenceNumber, final int sourceServerIndex, final int screen, final int changeNum, final RawWINDOW window, final RawWINDOW aboveSibling, final int x, final int y, final int width, final int height) {
        super(clientIndex, OpCode.REFLECTION_WINDOW_MANAGER, ReflectionWindowManagerOpCode.RWMConfigureWindow, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.changeNum = changeNum;
        this.window = window;
        this.screen = screen;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.aboveSibling = aboveSibling;
    }

    @Override
    public void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        protocolDebugBuilder.decimal("screen", screen);
        protocolDebugBuilder.decimal("change-num", changeNum);
        // Both window and aboveSibling are dereferenced during tracing, so it needs them non-null
        // even though equals and hashCode accept null.
        window.debugString(protocolDebugBuilder, "window");
        // As in the masked layout, the short cast shows x and y as signed values, e.g. a stored
        // 0xFFFF prints as -1, whereas width and height print unsigned.
        protocolDebugBuilder.decimal("x", (short) (x & Mask.SHORT_MASK));
        protocolDebugBuilder.decimal("y", (short) (y & Mask.SHORT_MASK));
        protocolDebugBuilder.decimal("width", width & Mask.SHORT_MASK);
        protocolDebugBuilder.decimal("height", height & Mask.SHORT_MASK);
        aboveSibling.debugString(protocolDebugBuilder, "above-sibling");
    }

    /**
     * Same class and equal base-class state are required before the fields are compared; each
     * window reference equals only another null when it is null.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRWMConfigureWindowRequest_5_0_203 that = (RawRWMConfigureWindowRequest_5_0_203)obj;

        return changeNum == that.changeNum && height == that.height &&
            screen == that.screen && sourceServerIndex == that.sourceServerIndex &&
            width == that.width && x == that.x && y == that.y &&
            (aboveSibling != null ? aboveSibling.equals(that.aboveSibling) : that.aboveSibling == null) &&
            (window != null ? window.equals(that.window) : that.window == null);

    }

    /**
     * Combines the base hash with every field that equals compares, multiplying by 31 at each step
     * and using 0 for a null window.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + screen;
        result = 31 * result + changeNum;
        result = 31 * result + (window != null ? window.hashCode() : 0);
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (aboveSibling != null ? aboveSibling.hashCode() : 0);
        return result;
    }
}
