/*
 * Holds the decoded arguments of a separable-filter query under its GLX opcode and context tag.
 * createRealRequest passes it to a GLGetSeparableFilterSingleCmd, which carries out the query. The
 * trace and equality methods let the base class go first and then add the four fields. Every field
 * is final, so two decodes of identical arguments compare and hash the same.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLGetSeparableFilterSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_GetSeparableFilter request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_GetSeparableFilter extends RawGLXTaggedRequest {

    /**
     * Filled from an unsigned 32-bit wire value into a signed int, so a value above 2147483647 is
     * stored as a negative number and is printed that way by the decimal trace.
     */
    @CARD32 public final int target;

    @CARD32 public final int format;

    @CARD32 public final int type;

    /**
     * Stored as a raw byte and not as a boolean. Only the trace maps it through XBoolean, and a
     * byte outside that enumeration is kept unchanged.
     */
    @CARD8 @ENUM(XBoolean.class) public final byte swapBytes;

    public RawGLsop_GetSeparableFilter(int clientIndex, long sequenceNumber, int tag, int target, int format, int type, byte swapBytes) {
        super(clientIndex, GLXOpCode.X_GLsop_GetSeparableFilter, sequenceNumber, tag);

        this.target = target;
        this.format = format;
        this.type = type;
        this.swapBytes = swapBytes;
    }

    @NotNull
    @Override
    public GLGetSeparableFilterSingleCmd createRealRequest(Client client) {
        // The command receives this object itself, so it reaches every decoded field through a
        // single reference.
        return new GLGetSeparableFilterSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glGetSeparableFilter");
        t.decimal("target", target);
        t.decimal("format", format);
        t.decimal("type", type);
        t.enumeration("swapBytes", swapBytes, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The classes must match exactly, unlike with instanceof, so another request type with
        // equal fields never counts as equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawGLsop_GetSeparableFilter that = (RawGLsop_GetSeparableFilter) o;

        return target == that.target
                && format == that.format
                && type == that.type
                && swapBytes == that.swapBytes;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + format;
        result = 31 * result + type;
        // The byte is sign-extended when widened to int, so a swapBytes of -1 adds -1 rather than
        // 255. Overflow in the chain wraps silently.
        result = 31 * result + swapBytes;
        return result;
    }
}
