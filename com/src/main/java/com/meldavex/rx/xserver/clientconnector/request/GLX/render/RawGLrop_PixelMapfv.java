/*
 * Carries a decoded glPixelMapfv render command: a map selector, a declared entry count and the
 * float entries themselves. createRealCmd passes this object to GLPixelMapfvRenderCmd, trace
 * prints the selector in hex and the count in decimal before the array, and equals and hashCode
 * cover the base state plus all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPixelMapfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PixelMapfv extends RawGLRenderCmd {
    public final @CARD32 int map;
    public final @INT32 int mapsize;
    /**
     * The annotation names mapsize as the array's element count and FLOAT32 as each element's wire
     * form.
     */
    public final @OBJECT_ARRAY(value="that.mapsize", rawType = WireTypeEnum.FLOAT32) float[] values;

    public RawGLrop_PixelMapfv(GLXRenderOpcode code, int length, int map, int mapsize, float[] values) {
        super(code, length);
        this.map = map;
        this.mapsize = mapsize;
        // The array reference is stored as given, not copied, so later writes to the caller's
        // array change this object's equality and hash.
        this.values = values;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPixelMapfvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPixelMapfv");
        t.hexInt("map", map);
        t.decimal("mapsize", mapsize);
        t.array("values", values);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PixelMapfv that = (RawGLrop_PixelMapfv) obj;

        if (map != that.map) return false;
        if (mapsize != that.mapsize) return false;
        // Arrays.equals compares contents element by element; two null arrays are equal, and for
        // floats NaN matches NaN.
        return Arrays.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + map;
        result = 31 * result + mapsize;
        result = 31 * result + Arrays.hashCode(values);
        return result;
    }
}
