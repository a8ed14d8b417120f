/*
 * Holds the one argument of a decoded glColor3ubv render command, a vector of three bytes, next to
 * the opcode and length that the base class keeps. The decoder builds it. createRealCmd hands it
 * to the matching executable command, and trace writes it to the protocol debug output. equals and
 * hashCode compare the base-class fields first and then the vector's contents, so two separately
 * decoded commands with the same bytes are equal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColor3ubvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glColor3ubv render command: v.
 */
public class RawGLrop_Color3ubv extends RawGLRenderCmd {

    /**
     * Declared as three 8-bit elements, but the constructor stores whatever array it gets, so the
     * caller must supply exactly three.
     */
    @OBJECT_ARRAY(value = "3", rawType = WireTypeEnum.INT8)
    public final byte[] v;

    public RawGLrop_Color3ubv(GLXRenderOpcode code, int length, byte[] v) {
        super(code, length);
        // The caller's array is kept as is, not copied, so later writes to it show up here and in
        // the built command.
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The new command takes this object as the source of its arguments.
        return new GLColor3ubvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glColor3ubv");
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base-class fields must match before the vectors are compared.
        if (!super.equals(o)) return false;

        RawGLrop_Color3ubv that = (RawGLrop_Color3ubv) o;

        // Compares element by element rather than by reference, so equal bytes in two distinct
        // arrays count as equal.
        return Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: with base hash h and v = {1,2,3}, Arrays.hashCode gives 30817, so the result is
        // 31*h + 30817.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
