/*
 * Carries the coordinate array of a decoded three-component short raster-position command;
 * createRealCmd wraps this object in a GLRasterPos3svRenderCmd, trace logs v, and equals and
 * hashCode compare v by content after the superclass check.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRasterPos3svRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glRasterPos3sv render command: v.
 */
public class RawGLrop_RasterPos3sv extends RawGLRenderCmd {

    /**
     * Each of the three described elements is a 16-bit INT16 wire value in -32768 to 32767; the
     * array is kept by reference and its length is not checked.
     */
    @OBJECT_ARRAY(value = "3", rawType = WireTypeEnum.INT16)
    public final short[] v;

    public RawGLrop_RasterPos3sv(GLXRenderOpcode code, int length, short[] v) {
        super(code, length);
        this.v = v;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLRasterPos3svRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glRasterPos3sv");
        t.array("v", v);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_RasterPos3sv that = (RawGLrop_RasterPos3sv) o;

        // Arrays of different lengths are never equal; otherwise every short must match, and two
        // nulls match.
        return Arrays.equals(v, that.v);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: v = {1, 2, 3} hashes to 30817, the same as an int array with those values.
        result = 31 * result + Arrays.hashCode(v);
        return result;
    }
}
