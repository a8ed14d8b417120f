/*
 * Represents a decoded glFeedbackBuffer single-op request whose two arguments are stored as plain
 * ints, not in a payload object. The base keeps the envelope and a fixed opcode. createRealRequest
 * passes this instance to a new command for a client. The trace prints both values in decimal, and
 * equals and hashCode use them after the base state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXTaggedRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.GLFeedbackBufferSingleCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The GLsop_FeedbackBuffer request as read from the wire; the fields keep the order of its envelope.
 */
public class RawGLsop_FeedbackBuffer extends RawGLXTaggedRequest {

    /**
     * This is a signed 32-bit value as read, and no check happens here, so zero or negative sizes
     * reach the command unchanged.
     */
    @INT32 public final int size;

    /**
     * This is an unsigned 32-bit value held in a signed int, so wire values at or above 2^31
     * appear negative in Java arithmetic, although equality and hashing are unaffected.
     */
    @CARD32 public final int type;

    public RawGLsop_FeedbackBuffer(int clientIndex, long sequenceNumber, int tag, int size, int type) {
        super(clientIndex, GLXOpCode.X_GLsop_FeedbackBuffer, sequenceNumber, tag);

        this.size = size;
        this.type = type;
    }

    @NotNull
    @Override
    public GLFeedbackBufferSingleCmd createRealRequest(Client client) {
        return new GLFeedbackBufferSingleCmd(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        super.traceExtensionRequestData(t);
        t.label("glFeedbackBuffer");
        t.decimal("size", size);
        t.decimal("type", type);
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

        RawGLsop_FeedbackBuffer that = (RawGLsop_FeedbackBuffer) o;

        // Both fields are ints, so direct == comparison covers them fully.
        return size == that.size
                && type == that.type;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // With base hash h, size 8 and type 1, the result is 31*(31*h+8)+1 = 961*h+249, and it
        // wraps on int overflow.
        result = 31 * result + size;
        result = 31 * result + type;
        return result;
    }
}
