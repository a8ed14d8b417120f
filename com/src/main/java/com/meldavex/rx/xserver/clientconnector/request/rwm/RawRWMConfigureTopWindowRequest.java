/*
 * Holds one decoded RWMConfigureTopWindow request: the source server index, a non-null window, and
 * a position and size for it. The constructor fixes both opcodes and passes width and height
 * through RawUtil.isCARD16. createRealRequest turns the object into an
 * RWMConfigureTopWindowRequest bound to the client. equals and hashCode cover the base fields plus
 * all six of these fields, and the trace writes them in declaration order.
 */
package com.meldavex.rx.xserver.clientconnector.request.rwm;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSLATE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.extensions.rwm.request.RWMConfigureTopWindowRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawRWMConfigureTopWindowRequest extends RawExtensionRequest<ReflectionWindowManagerOpCode> {
    @INT16 @TRANSLATE("-1") public final int sourceServerIndex;
    /**
     * Static, so it never takes part in equals or hashCode; it only carries the PAD8(2) annotation
     * after the server index.
     */
    @PAD8(2) public static final int pad = 0;
    /**
     * Non-null by contract, so equals, hashCode and the trace call its methods without guarding
     * against null.
     */
    @NotNull @CACHE("windowCache") public final RawWINDOW window;
    @INT16 public final short x;
    @INT16 public final short y;
    @CARD16 public final int width;
    @CARD16 public final int height;

    public RawRWMConfigureTopWindowRequest(
        int clientIndex,
        long sequenceNumber,
        int sourceServer,
        @NotNull RawWINDOW window,
        short x,
        short y,
        int width,
        int height) {
        super(clientIndex,
              OpCode.REFLECTION_WINDOW_MANAGER,
              ReflectionWindowManagerOpCode.RWMConfigureTopWindow,
              sequenceNumber);
        this.sourceServerIndex = sourceServer;
        this.window = window;
        this.x = x;
        this.y = y;
        // Width and height are stored as whatever RawUtil.isCARD16 returns, so any range check it
        // makes happens at construction. x and y are already shorts and are not passed through it.
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
    }


    @Override public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawRWMConfigureTopWindowRequest that = (RawRWMConfigureTopWindowRequest) obj;

        // The primitive fields are compared before the window, so a mismatch in size or position
        // returns before window.equals is called.
        if (height != that.height) return false;
        if (sourceServerIndex != that.sourceServerIndex) return false;
        if (width != that.width) return false;
        if (x != that.x) return false;
        if (y != that.y) return false;
        if (!window.equals(that.window)) return false;

        return true;
    }

    /**
     * Covers the same fields as equals; the order differs but does not matter, because equal
     * requests still produce equal hashes.
     */
    @Override public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + window.hashCode();
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override @NotNull public RWMConfigureTopWindowRequest createRealRequest(Client client) {
        return new RWMConfigureTopWindowRequest(client, this);
    }

    /**
     * Signed coordinates and unsigned sizes are both written as decimals.
     */
    @Override protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.decimal("server index", sourceServerIndex);
        window.debugString(protocolDebugBuilder, "window");
        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
        protocolDebugBuilder.decimal("width", width);
        protocolDebugBuilder.decimal("height", height);

    }
}
