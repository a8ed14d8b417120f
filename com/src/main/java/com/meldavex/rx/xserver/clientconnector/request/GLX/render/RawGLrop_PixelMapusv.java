/*
 * Carries a decoded glPixelMapusv render command: a map selector, a declared entry count and
 * 16-bit entries held in a short array. createRealCmd converts it to a GLPixelMapusvRenderCmd,
 * trace prints the map in hex, the count in decimal and then the array, and equality compares the
 * array by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPixelMapusvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PixelMapusv extends RawGLRenderCmd {
    public final @CARD32 int map;
    public final @INT32 int mapsize;
    /**
     * The wire type is CARD16, which is unsigned, but Java short is signed, so an entry of 65535
     * reads back as -1 and must be masked with 0xFFFF to recover it. Of the three pixel-map
     * arrays, only this one sets pad=true, since its two-byte elements can end partway through a
     * 4-byte unit: 3 entries fill 6 bytes.
     */
    public final @OBJECT_ARRAY(value="that.mapsize", pad=true, rawType = WireTypeEnum.CARD16) short[] values;

    public RawGLrop_PixelMapusv(GLXRenderOpcode code, int length, int map, int mapsize, short[] values) {
        super(code, length);
        this.map = map;
        this.mapsize = mapsize;
        this.values = values;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPixelMapusvRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPixelMapusv");
        t.hexInt("map", map);
        t.decimal("mapsize", mapsize);
        t.array("values", values);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PixelMapusv that = (RawGLrop_PixelMapusv) obj;

        if (map != that.map) return false;
        if (mapsize != that.mapsize) return false;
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
