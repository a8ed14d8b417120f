/*
 * Holds one decoded RWMConfigureWindow request: the source server, a screen, a change number, the
 * window and the sibling it sits above, its geometry and four insets. The constructor fixes both
 * opcodes and passes every CARD16 value through RawUtil.isCARD16. createRealRequest binds the
 * client and this data into an RWMConfigureWindowRequest. equals and hashCode cover the base
 * fields plus all thirteen of these fields. The trace writes them in a different order than they
 * are declared.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMConfigureWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public final class RawRWMConfigureWindowRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {

    @INT16 @TRANSLATE("-1") public final int sourceServerIndex;
    /**
     * One of the seven CARD16 values that the constructor runs through RawUtil.isCARD16; changeNum
     * and sourceServerIndex are stored as given.
     */
    @CARD16 public final int screen;
    @INT32 public final int changeNum;

    /**
     * Both window references carry the windowCache annotation and are non-null by contract, so
     * equals, hashCode and the trace dereference them directly.
     */
    @NotNull @CACHE("windowCache") public final RawWINDOW window;
    @NotNull @CACHE("windowCache") public final RawWINDOW aboveSibling;

    /**
     * x and y are signed 16-bit shorts, so they can be negative, while width and height are
     * unsigned CARD16 values kept in ints.
     */
    @INT16 public final short x;
    @INT16 public final short y;
    @CARD16 public final int width;
    @CARD16 public final int height;

    /**
     * The insets are CARD16 values held in ints, so they are checked through RawUtil.isCARD16 like
     * width and height.
     */
    @CARD16 public final int insetLeft;
    @CARD16 public final int insetTop;
    @CARD16 public final int insetRight;
    @CARD16 public final int insetBottom;

    public RawRWMConfigureWindowRequest(
        int clientIndex,
        long sequenceNumber,
        int sourceServerIndex,
        int screen,
        int changeNum,
        @NotNull RawWINDOW window,
        @NotNull RawWINDOW aboveSibling,
        short x,
        short y,
        int width,
        int height,
        int insetLeft,
        int insetTop,
        int insetRight,
        int insetBottom) {
        super(clientIndex,
              OpCode.REFLECTION_WINDOW_MANAGER,
              ReflectionWindowManagerOpCode.RWMConfigureWindow,
              sequenceNumber);
        // Assignments do not follow declaration order; that is harmless, since each final field is
        // set exactly once and none depends on another.
        this.sourceServerIndex = sourceServerIndex;
        this.changeNum = changeNum;
        this.window = window;
        // screen is stored as the value RawUtil.isCARD16 returns, like the geometry and inset
        // fields below.
        this.screen = RawUtil.isCARD16(screen);
        this.x = x;
        this.y = y;
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
        this.aboveSibling = aboveSibling;
        this.insetLeft = RawUtil.isCARD16(insetLeft);
        this.insetTop = RawUtil.isCARD16(insetTop);
        this.insetRight = RawUtil.isCARD16(insetRight);
        this.insetBottom = RawUtil.isCARD16(insetBottom);
    }

    @NotNull @Override public RWMConfigureWindowRequest createRealRequest(Client client) {
        return new RWMConfigureWindowRequest(client, this);
    }


    /**
     * above-sibling is written after the geometry instead of next to window, so trace output does
     * not mirror field order.
     */
    @Override public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        protocolDebugBuilder.decimal("screen", screen);
        protocolDebugBuilder.decimal("change-num", changeNum);
        window.debugString(protocolDebugBuilder, "window");
        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
        protocolDebugBuilder.decimal("width", width);
        protocolDebugBuilder.decimal("height", height);
        aboveSibling.debugString(protocolDebugBuilder, "above-sibling");
        protocolDebugBuilder.decimal("inset-left", insetLeft);
        protocolDebugBuilder.decimal("inset-top", insetTop);
        protocolDebugBuilder.decimal("inset-right", insetRight);
        protocolDebugBuilder.decimal("inset-bottom", insetBottom);
    }

    /**
     * Object fields are dereferenced without null checks, relying on their NotNull contracts.
     */
    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRWMConfigureWindowRequest that = (RawRWMConfigureWindowRequest) obj;

        // Every primitive field is compared before either window, so a cheap mismatch returns
        // before any window.equals call.
        if (changeNum != that.changeNum) return false;
        if (height != that.height) return false;
        if (insetBottom != that.insetBottom) return false;
        if (insetLeft != that.insetLeft) return false;
        if (insetRight != that.insetRight) return false;
        if (insetTop != that.insetTop) return false;
        if (screen != that.screen) return false;
        if (sourceServerIndex != that.sourceServerIndex) return false;
        if (width != that.width) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!aboveSibling.equals(that.aboveSibling)) return false;
        if (!window.equals(that.window)) return false;

        return true;
    }

    /**
     * Mixes in the same thirteen fields that equals compares, in declaration order. Only the set
     * of fields must match equals for equal requests to hash alike.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + screen;
        result = 31 * result + changeNum;
        result = 31 * result + window.hashCode();
        result = 31 * result + aboveSibling.hashCode();
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + insetLeft;
        result = 31 * result + insetTop;
        result = 31 * result + insetRight;
        result = 31 * result + insetBottom;
        return result;
    }
}
