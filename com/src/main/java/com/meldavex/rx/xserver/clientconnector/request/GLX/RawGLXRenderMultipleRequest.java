/*
 * Represents a GLX Render request whose body is a sequence of already-decoded GL render commands,
 * all under one context tag. createRealRequest passes this raw form to GLXRenderMultipleRequest.
 * Tracing appends each command's own trace after the tagged-request fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.GLX_RENDER_COMMANDS;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderMultipleRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXRenderMultipleRequest extends RawGLXTaggedRequest {
    /**
     * The expression gives the command bytes that follow the request header. It subtracts two
     * 4-byte words from the request length, then shifts left by 2 to turn words into bytes; a
     * length of 10 gives (10 - 2) << 2 = 32 bytes.
     */
    final public @GLX_RENDER_COMMANDS("(that.length - 2) << 2") IRawGLRenderCmd [] glRenderRequests;

    public RawGLXRenderMultipleRequest(int clientIndex, long requestOffset, int contextTag,
                                       IRawGLRenderCmd[] glRenderRequests) {
        super(clientIndex, GLXOpCode.GLX_Render, requestOffset, contextTag);
        this.glRenderRequests = glRenderRequests;
    }



    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLXRenderMultipleRequest that = (RawGLXRenderMultipleRequest) o;
        // Arrays.equals compares the commands element by element and in order, so the same
        // commands in a different order compare unequal.
        return Arrays.equals(glRenderRequests, that.glRenderRequests);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(glRenderRequests);
        return result;
    }

    @NotNull
    @Override
    public GLXRenderMultipleRequest createRealRequest(Client client) {
        return new GLXRenderMultipleRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        // Commands are traced in array order, after super has traced the shared tagged fields.
        for (IRawGLRenderCmd req : glRenderRequests) {
            req.trace(protocolDebugBuilder);
        }
    }

}
