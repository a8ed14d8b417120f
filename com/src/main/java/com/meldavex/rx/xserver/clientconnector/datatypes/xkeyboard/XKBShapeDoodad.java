/*
 * Holds the two CARD8 indexes that close a solid or outline doodad, with value equality and a
 * debug form like colorNdx=1, shapeNdx=4.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of a solid or outline doodad after the common doodad fields.
 */
@DataTypeProtocol
public class XKBShapeDoodad implements Serializable {
    /**
     * Both indexes are CARD8, so wire values run 0 to 255; they are stored unvalidated and never
     * looked up here.
     */
    @CARD8 public final int colorNdx;
    @CARD8 public final int shapeNdx;

    public XKBShapeDoodad(int colorNdx, int shapeNdx) {
        this.colorNdx = colorNdx;
        this.shapeNdx = shapeNdx;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "shape-doodad");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "colorNdx=" + colorNdx + ", " + "shapeNdx=" + shapeNdx;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBShapeDoodad that = (XKBShapeDoodad) o;

        return colorNdx == that.colorNdx
                && shapeNdx == that.shapeNdx;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Worked hash: colorNdx=1, shapeNdx=4 gives 31*1+4 = 35, and colorNdx=0, shapeNdx=35 also
        // gives 35, so equal hashes do not imply equal doodads.
        result = 31 * result + colorNdx;
        result = 31 * result + shapeNdx;
        return result;
    }
}
