/*
 * Wraps the single 32-bit float token of a glPassThrough render command, converts it to a
 * GLPassThroughRenderCmd, traces the token, and compares by inherited state plus the token.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPassThroughRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PassThrough extends RawGLRenderCmd {
    public final @FLOAT32 float token;

    public RawGLrop_PassThrough(GLXRenderOpcode code, int length, float token) {
        super(code, length);
        this.token = token;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPassThroughRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPassThrough");
        t.float32("token", token);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PassThrough that = (RawGLrop_PassThrough) obj;

        // Float.compare makes NaN tokens equal to each other and keeps 0.0f and -0.0f apart.
        return Float.compare(token, that.token) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both 0.0f and -0.0f compare equal to 0 here and hash to 0, so those two unequal objects
        // share a hash, which the equals/hashCode contract allows; NaN takes the floatToIntBits
        // path.
        result = 31 * result + (token != 0 ? Float.floatToIntBits(token) : 0);
        return result;
    }
}
