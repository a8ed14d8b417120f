/*
 * Holds one decoded glCopyColorTable command from a GLX Render request as final fields, with the
 * opcode and length kept by RawGLRenderCmd. createRealCmd passes this object to
 * GLCopyColorTableRenderCmd, which builds the executable command from it, and trace writes the
 * same values to a ProtocolDebugBuilder. equals and hashCode both cover the superclass state plus
 * all five parameters.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLCopyColorTableRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_CopyColorTable extends RawGLRenderCmd {
    /**
     * CARD32 values live in a signed int, so a target or internalFormat of 0x80000000 or more
     * reads negative here; trace prints both in hex, which shows the raw bits.
     */
    @CARD32
    public final int target;
    @CARD32
    public final int internalFormat;
    @INT32
    public final int x;
    @INT32
    public final int y;
    @INT32
    public final int width;


    public RawGLrop_CopyColorTable(GLXRenderOpcode op, int length, int target, int internalFormat, int x, int y, int width) {
        super(op, length);
        this.target = target;
        this.internalFormat = internalFormat;
        this.x = x;
        this.y = y;
        this.width = width;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLCopyColorTableRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glCopyColorTable");
        t.hexInt("target", target);
        t.hexInt("internal_format", internalFormat);
        t.decimal("x", x);
        t.decimal("y", y);
        t.decimal("width", width);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_CopyColorTable that = (RawGLrop_CopyColorTable) o;

        return internalFormat == that.internalFormat &&
            target == that.target &&
            width == that.width &&
            x == that.x &&
            y == that.y;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each field with multiplier 31, wrapping on
        // int overflow. Example: super hash 0, target 1, internalFormat 2, the rest 0 gives 1, 33,
        // 1023, 31713, 983103.
        int result = super.hashCode();
        result = 31 * result + target;
        result = 31 * result + internalFormat;
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        return result;
    }


}
