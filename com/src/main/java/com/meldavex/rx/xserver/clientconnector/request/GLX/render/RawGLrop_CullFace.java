/*
 * Holds the single mode parameter of one decoded glCullFace render command, with opcode and length
 * kept by RawGLRenderCmd. createRealCmd passes this object to GLCullFaceRenderCmd to build the
 * executable command, trace prints mode in hex, and equals and hashCode combine the superclass
 * state with mode.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCullFaceRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_CullFace extends RawGLRenderCmd {

    /**
     * A CARD32 stored in a signed int; trace prints it in hex so its bit pattern reads unchanged.
     */
    @CARD32
    public final int mode;

    public RawGLrop_CullFace(GLXRenderOpcode op, int length, int mode) {
        super(op, length);
        this.mode = mode;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCullFaceRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glCullFace");
        t.hexInt("mode", mode);
    }


    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CullFace that = (RawGLrop_CullFace) o;

        return mode == that.mode;
    }

    @Override
    public int hashCode() {
        // With super hash h the result is 31*h + mode, so two commands with the same opcode and
        // length differ in hash only by their mode.
        int result = super.hashCode();
        result = 31 * result + mode;
        return result;
    }


}
