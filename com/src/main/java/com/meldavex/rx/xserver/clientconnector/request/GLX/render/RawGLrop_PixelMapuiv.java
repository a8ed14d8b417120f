/*
 * Carries a decoded glPixelMapuiv render command with a map selector, a declared entry count and
 * 32-bit integer entries, and differs from the float variant only in element type. createRealCmd
 * turns it into a GLPixelMapuivRenderCmd, trace prints the map in hex, the count in decimal and
 * then the array, and equals compares field by field after the base class check.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPixelMapuivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PixelMapuiv extends RawGLRenderCmd {
    public final @CARD32 int map;
    public final @INT32 int mapsize;
    /**
     * Per the annotation, mapsize gives the element count and each element travels as an INT32.
     */
    public final @OBJECT_ARRAY(value="that.mapsize", rawType = WireTypeEnum.INT32) int[] values;

    public RawGLrop_PixelMapuiv(GLXRenderOpcode code, int length, int map, int mapsize, int[] values) {
        super(code, length);
        this.map = map;
        this.mapsize = mapsize;
        this.values = values;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPixelMapuivRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPixelMapuiv");
        t.hexInt("map", map);
        t.decimal("mapsize", mapsize);
        t.array("values", values);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PixelMapuiv that = (RawGLrop_PixelMapuiv) obj;

        if (map != that.map) return false;
        if (mapsize != that.mapsize) return false;
        // Equality needs the same length and the same ints in the same order; a null array equals
        // only another null array.
        return Arrays.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + map;
        result = 31 * result + mapsize;
        // Arrays.hashCode mixes the elements in order and returns 0 for a null array, matching the
        // Arrays.equals test above.
        result = 31 * result + Arrays.hashCode(values);
        return result;
    }
}
