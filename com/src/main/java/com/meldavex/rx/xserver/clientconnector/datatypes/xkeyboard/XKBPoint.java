/*
 * Wraps a signed 16-bit x and y pair with value equality and a debug form such as x=3, y=-2.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A point of an XKB geometry outline, in tenths of a millimetre.
 */
@DataTypeProtocol
public class XKBPoint implements Serializable {
    /**
     * Declared INT16, so wire values lie in -32768 to 32767; the int field itself takes any value,
     * since the constructor does not range-check.
     */
    @INT16 public final int x;
    @INT16 public final int y;

    public XKBPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "point");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "x=" + x + ", " + "y=" + y;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBPoint that = (XKBPoint) o;

        return x == that.x
                && y == that.y;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Worked hash: x=3, y=4 gives 31*(31*0+3)+4 = 97, while x=4, y=3 gives 127, so field order
        // matters.
        result = 31 * result + x;
        result = 31 * result + y;
        return result;
    }
}
