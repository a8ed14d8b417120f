/*
 * Describes one key in a geometry row: its name object, a signed gap, and one-byte indexes into
 * the geometry's shapes and colors. Equality and hashing cover all four fields, and the name is
 * compared through XKBKeyName's own equals.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A key of an XKB geometry row: its name, the gap before it, and its shape and color indexes.
 */
@DataTypeProtocol
public class XKBKey implements Serializable {
    /**
     * name is compared and hashed through its own methods, so it must not be null.
     */
    @NotNull public final XKBKeyName name;
    /**
     * gap is INT16, so it may be negative.
     */
    @INT16 public final int gap;
    /**
     * Both indexes are one byte, limiting each to the first 256 shapes or colors.
     */
    @CARD8 public final int shapeNdx;
    @CARD8 public final int colorNdx;

    public XKBKey(@NotNull XKBKeyName name, int gap, int shapeNdx, int colorNdx) {
        this.name = name;
        this.gap = gap;
        this.shapeNdx = shapeNdx;
        this.colorNdx = colorNdx;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "key");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "name=" + name + ", " + "gap=" + gap + ", " + "shapeNdx=" + shapeNdx + ", " + "colorNdx=" + colorNdx;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBKey that = (XKBKey) o;

        // name is checked first, so keys with different names are told apart without comparing the
        // numbers.
        return name.equals(that.name)
                && gap == that.gap
                && shapeNdx == that.shapeNdx
                && colorNdx == that.colorNdx;
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + name.hashCode();
        result = 31 * result + gap;
        result = 31 * result + shapeNdx;
        result = 31 * result + colorNdx;
        return result;
    }
}
