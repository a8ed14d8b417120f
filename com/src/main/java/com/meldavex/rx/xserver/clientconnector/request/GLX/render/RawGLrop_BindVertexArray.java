/*
 * Holds a decoded glBindVertexArray render command whose operands sit in one structured block
 * rather than in separate fields. The block prints itself after the label, supplies the whole
 * field comparison in equals and the only field term in hashCode. createRealCmd hands this wrapper
 * to the command that carries it out.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindVertexArray;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindVertexArrayRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glBindVertexArray render command: cmd.
 */
public class RawGLrop_BindVertexArray extends RawGLRenderCmd {

    /**
     * Must not be null, since trace, equals and hashCode call straight into it.
     */
    public final RawGL_BindVertexArray cmd;

    /**
     * The block is stored by reference, as passed in.
     */
    public RawGLrop_BindVertexArray(GLXRenderOpcode code, int length, RawGL_BindVertexArray cmd) {
        super(code, length);
        this.cmd = cmd;
    }

    /**
     * A new command object is created on each call.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLBindVertexArrayRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        // Output after the label comes entirely from the block's own debugString.
        t.label("glBindVertexArray");
        cmd.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_BindVertexArray that = (RawGLrop_BindVertexArray) o;

        // Beyond the base class, equality rests entirely on the block's own equals.
        return cmd.equals(that.cmd);
    }

    @Override
    public int hashCode() {
        // The base hash is multiplied by 31 and the block's hash is added to it.
        int result = super.hashCode();
        result = 31 * result + cmd.hashCode();
        return result;
    }
}
