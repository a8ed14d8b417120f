/*
 * Carries one decoded glPolygonMode render command, two enum-valued ints named face and mode, on
 * top of the opcode and length in the base class. createRealCmd hands the object to
 * GLPolygonModeRenderCmd, and trace, equals and hashCode always read face before mode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPolygonModeRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glPolygonMode render command: face, mode.
 */
public class RawGLrop_PolygonMode extends RawGLRenderCmd {

    @CARD32
    public final int face;

    /**
     * Like face, a CARD32 wire value held in a signed Java int.
     */
    @CARD32
    public final int mode;

    public RawGLrop_PolygonMode(GLXRenderOpcode code, int length, int face, int mode) {
        super(code, length);
        this.face = face;
        this.mode = mode;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPolygonModeRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPolygonMode");
        t.hexInt("face", face);
        // Both values are written in hex, after the label and in field order.
        t.hexInt("mode", mode);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_PolygonMode that = (RawGLrop_PolygonMode) o;

        // Both fields must match; they are primitive ints, so == is exact.
        return face == that.face
                && mode == that.mode;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + face;
        // With h = 0, face = 1 and mode = 2 give 31*1 + 2 = 33, while face = 2 and mode = 1 give
        // 63, so swapped values hash differently.
        result = 31 * result + mode;
        return result;
    }
}
