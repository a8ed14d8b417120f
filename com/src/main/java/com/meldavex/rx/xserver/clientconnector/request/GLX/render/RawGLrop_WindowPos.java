/*
 * Holds a decoded glWindowPos render command as three floats, x, y and z. createRealCmd passes it
 * to GLWindowPosRenderCmd, trace prints each value as float32, and equals and hashCode compare the
 * floats bitwise.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLWindowPosRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glWindowPos render command: x, y, z.
 */
public class RawGLrop_WindowPos extends RawGLRenderCmd {

    public final float x;

    public final float y;

    public final float z;

    public RawGLrop_WindowPos(GLXRenderOpcode code, int length, float x, float y, float z) {
        super(code, length);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLWindowPosRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glWindowPos");
        t.float32("x", x);
        t.float32("y", y);
        t.float32("z", z);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited fields are compared first, and a mismatch there ends the check before the
        // floats are read.
        if (!super.equals(o)) return false;

        RawGLrop_WindowPos that = (RawGLrop_WindowPos) o;

        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, unlike ==,
        // which keeps equals in step with hashCode.
        return Float.compare(x, that.x) == 0
                && Float.compare(y, that.y) == 0
                && Float.compare(z, that.z) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // floatToIntBits maps every NaN to one pattern, so objects that are equal under
        // Float.compare always share a hash; 1.0f contributes 0x3F800000.
        result = 31 * result + Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + Float.floatToIntBits(z);
        return result;
    }
}
