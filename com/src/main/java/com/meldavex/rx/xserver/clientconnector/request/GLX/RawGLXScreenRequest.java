/*
 * Abstract base for GLX extension requests whose only field of their own is a screen number. It
 * fixes the major opcode to GLX and lets each subclass supply its minor opcode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <pre>{@code glXScreenSingleRequest(ClientPtr client)
 * {
 *   CARD32 screen;
 * }
 * }</pre>
 *
 */
public abstract class RawGLXScreenRequest extends RawExtensionRequest<GLXOpCode> {

    final public @CARD32 int screen;

    protected RawGLXScreenRequest(int clientIndex, GLXOpCode minorOpcode, long requestOffset, int screen) {
        super(clientIndex, OpCode.GLX, minorOpcode, requestOffset);
        this.screen = screen;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Because the classes are compared with getClass, two different subclasses with the same
        // screen are never equal.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawGLXScreenRequest that = (RawGLXScreenRequest) o;
        return screen == that.screen;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + screen;
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Only the screen is traced here, so subclasses that add fields must call super to keep it
        // in the output.
        protocolDebugBuilder.decimal("screen", screen);
    }
}
