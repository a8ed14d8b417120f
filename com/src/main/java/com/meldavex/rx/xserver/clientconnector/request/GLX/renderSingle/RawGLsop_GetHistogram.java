/*
 * Holds the decoded fields of a GLX single-operation histogram read for one context tag, turns
 * itself into a GLGetHistogramSingleCmd bound to a client, and prints its fields in protocol
 * traces. The constructor fixes the opcode to X_GLsop_GetHistogram and passes the tag on to
 * RawGLXTaggedRequest, so every instance carries that opcode. The five instance fields are final
 * and are used in equals, hashCode and the trace.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetHistogramSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLsop_GetHistogram extends RawGLXTaggedRequest {
    @CARD32
    public final int target;
    @CARD32
    public final int format;
    @CARD32
    public final int type;
    /**
     * Stored as a raw byte and read as an XBoolean only when traced; equality compares the byte
     * itself, so any two differing byte values make two requests unequal.
     */
    @ENUM(XBoolean.class)
    public final byte swapBytes;
    @ENUM(XBoolean.class)
    public final byte reset;
    /**
     * Static, so it holds no per-instance value and takes no part in equals or hashCode.
     */
    @PAD8(2)
    private static final int pad = 0;

    public RawGLsop_GetHistogram(int clientIndex, long sequenceNumber, int tag, int target, int format, int type, byte swapBytes, byte reset) {
        super(clientIndex, GLXOpCode.X_GLsop_GetHistogram, sequenceNumber, tag);
        this.target = target;
        this.format = format;
        this.type = type;
        this.swapBytes = swapBytes;
        this.reset = reset;
    }

    @Override
    public @NotNull Request createRealRequest(Client client) {
        return new GLGetHistogramSingleCmd(client, this);
    }

    @Override
    public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        protocolDebugBuilder.label("glGetHistogram");
        protocolDebugBuilder.hexInt("target", target);
        protocolDebugBuilder.hexInt("format", format);
        protocolDebugBuilder.hexInt("type", type);
        protocolDebugBuilder.enumeration("swapBytes", swapBytes, XBoolean.class);
        protocolDebugBuilder.enumeration("reset", reset, XBoolean.class);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLsop_GetHistogram that = (RawGLsop_GetHistogram) o;

        if (format != that.format) return false;
        if (reset != that.reset) return false;
        if (swapBytes != that.swapBytes) return false;
        if (target != that.target) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + format;
        result = 31 * result + type;
        // The byte widens with sign extension, so a byte of -1 adds -1 rather than 255; with a
        // base hash of 0 and every other field 0, swapBytes = 1 gives 1 here and 31 after the
        // reset step.
        result = 31 * result + (int) swapBytes;
        result = 31 * result + (int) reset;
        return result;
    }
}
