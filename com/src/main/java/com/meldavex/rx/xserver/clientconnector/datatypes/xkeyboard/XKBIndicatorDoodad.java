/*
 * Holds the three one-byte indexes of an indicator doodad: a shape index and color indexes for its
 * on and off states. An XKBDoodad holds it in its indicatorDoodad field and embeds its toString in
 * its own.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The part of an indicator doodad after the common doodad fields.
 */
@DataTypeProtocol
public class XKBIndicatorDoodad implements Serializable {
    /**
     * Each index is a CARD8, so it can address at most the first 256 shapes or colors.
     */
    @CARD8 public final int shapeNdx;
    @CARD8 public final int onColorNdx;
    @CARD8 public final int offColorNdx;

    public XKBIndicatorDoodad(int shapeNdx, int onColorNdx, int offColorNdx) {
        this.shapeNdx = shapeNdx;
        this.onColorNdx = onColorNdx;
        this.offColorNdx = offColorNdx;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "indicator-doodad");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Prints the three indexes only, with no label; XKBDoodad appends this text after its
        // common fields.
        return "shapeNdx=" + shapeNdx + ", " + "onColorNdx=" + onColorNdx + ", " + "offColorNdx=" + offColorNdx;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBIndicatorDoodad that = (XKBIndicatorDoodad) o;

        return shapeNdx == that.shapeNdx
                && onColorNdx == that.onColorNdx
                && offColorNdx == that.offColorNdx;
    }

    @Override
    public int hashCode() {
        // Example: shapeNdx 1, onColorNdx 2, offColorNdx 3 gives (1*31+2)*31+3 = 1026.
        int result = 0;
        result = 31 * result + shapeNdx;
        result = 31 * result + onColorNdx;
        result = 31 * result + offColorNdx;
        return result;
    }
}
