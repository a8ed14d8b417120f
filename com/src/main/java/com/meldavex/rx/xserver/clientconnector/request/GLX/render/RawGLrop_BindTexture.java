/*
 * Holds a decoded glBindTexture render command in which the target is a RawGLConstant object and
 * the texture is a raw 32-bit value. The constant formats itself under the name "target" in trace
 * and takes part in equality and hashing through its own equals and hashCode, while the texture is
 * printed in hex and compared as an int. createRealCmd wraps this object in a new
 * GLBindTextureRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindTextureRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glBindTexture render command: target, texture.
 */
public class RawGLrop_BindTexture extends RawGLRenderCmd {

    /**
     * Unlike the int operand, this must not be null, because trace, equals and hashCode all call
     * methods on it.
     */
    public final RawGLConstant target;

    /**
     * A raw 32-bit value, traced with hexInt.
     */
    @CARD32
    public final int texture;

    /**
     * The target object is stored by reference as passed in.
     */
    public RawGLrop_BindTexture(GLXRenderOpcode code, int length, RawGLConstant target, int texture) {
        super(code, length);
        this.target = target;
        this.texture = texture;
    }

    /**
     * Each call builds a new command around this object.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLBindTextureRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // The constant prints itself under the field name it is given, so its output sits between
        // the label and the hex texture.
        t.label("glBindTexture");
        target.debugString(t, "target");
        t.hexInt("texture", texture);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base state is checked before the target's equals and the texture comparison run.
        if (!super.equals(o)) return false;

        RawGLrop_BindTexture that = (RawGLrop_BindTexture) o;

        return target.equals(that.target)
                && texture == that.texture;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The constant's own hashCode feeds the chain, so it has to agree with its equals for this
        // class's hashing to stay consistent.
        result = 31 * result + target.hashCode();
        result = 31 * result + texture;
        return result;
    }
}
