/*
 * Holds one decoded GLX render command for glMinmax: a target and an internal format as raw ints,
 * and a one-byte sink flag. createRealCmd passes this object to GLMinmaxRenderCmd. trace prints
 * target and internal format in hex and sink as an XBoolean enumeration. equals and hashCode
 * compare these three fields on top of the superclass's opcode and length.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMinmaxRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Minmax extends RawGLRenderCmd {
    
    @CARD32
    public final int target;
    @CARD32
    public final int internalformat;
    /**
     * sink is stored as a raw byte tagged with XBoolean, and any byte value is accepted.
     */
    @ENUM(XBoolean.class)
    public final byte sink;
    /**
     * This field is static and always 0, so it holds no per-command data and is left out of
     * equals, hashCode and trace. It exists only to carry the PAD8 annotation.
     */
    @PAD8(3)
    private static final int pad = 0;

    public RawGLrop_Minmax(GLXRenderOpcode code, int length, int target, int internalformat, byte sink) {
        super(code, length);
        this.target = target;
        this.internalformat = internalformat;
        this.sink = sink;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLMinmaxRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glMinmax");
        
        t.hexInt("target", target);
        // The trace label is internal_format with an underscore, which is not the same as the
        // field name internalformat.
        t.hexInt("internal_format", internalformat);
        t.enumeration("sink", sink, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_Minmax that = (RawGLrop_Minmax) obj;

        if (internalformat != that.internalformat) return false;
        if (sink != that.sink) return false;
        return target == that.target;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + internalformat;
        // Casting the byte to int sign-extends it, so a sink of 0xFF adds -1 and not 255.
        result = 31 * result + (int) sink;
        return result;
    }
}
