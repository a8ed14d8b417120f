/*
 * Holds a decoded GLX SwapBuffers request: a context tag from the tagged-request base plus the
 * drawable whose buffers are to be swapped. createRealRequest wraps it in GLXSwapBuffersRequest.
 * Equality, hashing and tracing all delegate the drawable part to RawGLX_DRAWABLE.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXSwapBuffersRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLXSwapBuffersRequest extends RawGLXTaggedRequest {
    final public @NotNull RawGLX_DRAWABLE glXDraw;

    public RawGLXSwapBuffersRequest(int clientIndex, long requestOffset, int contextTag,
                                             @NotNull RawGLX_DRAWABLE glXDraw) {
        super(clientIndex, GLXOpCode.GLX_SwapBuffers, requestOffset, contextTag);
        this.glXDraw = glXDraw;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLXSwapBuffersRequest that = (RawGLXSwapBuffersRequest) o;
        // glXDraw is marked NotNull, so equals and hashCode dereference it without a null check.
        return glXDraw.equals(that.glXDraw);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + glXDraw.hashCode();
        return result;
    }

    @NotNull
    @Override
    public GLXSwapBuffersRequest createRealRequest(Client client) {
        return new GLXSwapBuffersRequest(client, this);
    }


    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        super.traceExtensionRequestData(protocolDebugBuilder);
        // The drawable output comes after the tagged fields written by super.
        glXDraw.debugString(protocolDebugBuilder);
    }

}
