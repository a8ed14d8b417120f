/*
 * Holds one decoded vertex-attribute-array enable command with two 32-bit operands, array and
 * index. createRealCmd builds a GLEnableVertexAttribArrayRenderCmd from this object, trace prints
 * both operands in hex, and equals and hashCode compare both operands together with the base
 * state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEnableVertexAttribArrayRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_EnableVertexAttribArray extends RawGLRenderCmd {
    /**
     * Both operands are unsigned 32-bit values on the wire but are held in a Java int, so values
     * above 0x7FFFFFFF appear negative.
     */
    @CARD32        public final int  array;
    @CARD32        public final int  index;

    public RawGLrop_EnableVertexAttribArray(GLXRenderOpcode code, int length, int array, int index) {
        super(code, length);
        this.array = array;
        this.index = index;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEnableVertexAttribArrayRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEnable");
        t.hexInt("array", array);
        t.hexInt("index", index);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_EnableVertexAttribArray that = (RawGLrop_EnableVertexAttribArray) obj;

        // Both operands must match, in addition to the base class state already checked.
        return array == that.array &&
                index == that.index;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + array;
        // Combines the values with a factor of 31, so swapping array and index usually gives a
        // different hash.
        result = 31 * result + index;
        return result;
    }
}
