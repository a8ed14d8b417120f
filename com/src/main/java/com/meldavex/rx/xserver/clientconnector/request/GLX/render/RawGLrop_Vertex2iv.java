/*
 * Holds the decoded arguments of one glVertex2iv render command as an int array, alongside the
 * opcode and length kept by RawGLRenderCmd. createRealCmd hands the record to a new
 * GLVertex2ivRenderCmd, trace writes it to a ProtocolDebugBuilder, and equals and hashCode compare
 * records by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertex2ivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glVertex2iv render command: v.
 */
public class RawGLrop_Vertex2iv extends RawGLRenderCmd {

    @OBJECT_ARRAY(value = "2", rawType = WireTypeEnum.INT32)
    public final int[] v;

    public RawGLrop_Vertex2iv(GLXRenderOpcode code, int length, int[] v) {
        super(code, length);
        // Stores the caller's array itself rather than a copy, so any later write to that array
        // also changes this record and its hash.
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLVertex2ivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glVertex2iv");
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Vertex2iv that = (RawGLrop_Vertex2iv) o;

        return Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // For v = {1, 2}, Arrays.hashCode computes 31*(31*1+1)+2 = 994, so the result is 31 times
        // the base hash plus 994.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
