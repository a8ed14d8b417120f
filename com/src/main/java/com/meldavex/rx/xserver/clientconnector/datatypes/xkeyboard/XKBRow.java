/*
 * Describes one row of keys: its INT16 top and left position, a CARD8 count and vertical value,
 * and the XKBKey array. Equality and hash include every field and defer to each XKBKey's own
 * equals and hashCode through Arrays.equals and Arrays.hashCode. debugString prints the whole row,
 * keys included, as one description.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of keys of an XKB geometry section.
 */
@DataTypeProtocol
public class XKBRow implements Serializable {
    @INT16 public final int top;
    @INT16 public final int left;
    @CARD8 public final int nKeys;
    @CARD8 public final int vertical;
    /**
     * The annotation names nKeys as this array's count; the constructor stores both without
     * comparing them, so a row built by hand agrees only if the caller keeps them in step.
     */
    @OBJECT_ARRAY("that.nKeys") @NotNull public final XKBKey[] keys;

    public XKBRow(int top, int left, int nKeys, int vertical, @NotNull XKBKey[] keys) {
        this.top = top;
        this.left = left;
        this.nKeys = nKeys;
        this.vertical = vertical;
        this.keys = keys;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "row");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "top=" + top + ", " + "left=" + left + ", " + "nKeys=" + nKeys + ", " + "vertical=" + vertical + ", " + "keys=" + Arrays.toString(keys);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBRow that = (XKBRow) o;

        // All four scalars are checked before the array, so rows differing in position or count
        // are rejected without walking keys.
        return top == that.top
                && left == that.left
                && nKeys == that.nKeys
                && vertical == that.vertical
                && Arrays.equals(keys, that.keys);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + top;
        result = 31 * result + left;
        result = 31 * result + nKeys;
        result = 31 * result + vertical;
        result = 31 * result + Arrays.hashCode(keys);
        return result;
    }
}
