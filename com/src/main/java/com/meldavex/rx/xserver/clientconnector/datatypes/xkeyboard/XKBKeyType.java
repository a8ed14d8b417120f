/*
 * Holds one XKB key type: a modifier definition, a level count, and map entries with optional
 * preserve entries. The sizes of both arrays follow from counts held in the same object. equals,
 * hashCode and toString cover every field, so two types are equal only when their counts and all
 * entries match.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An XKB key type: the modifiers it uses, its levels and its map and preserve entries.
 */
@DataTypeProtocol
public class XKBKeyType implements Serializable {
    @NotNull public final RawMOD_DEF mods;
    @CARD8 public final int numLevels;
    @CARD8 public final int nMapEntries;
    @CARD8 public final int preserve;
    /**
     * The annotation ties this length to nMapEntries. The constructor does not check that the two
     * agree.
     */
    @OBJECT_ARRAY("that.nMapEntries") @NotNull public final RawKTMapEntry[] mapEntries;
    /**
     * This array has entries only when preserve is non-zero, and then one per map entry. With
     * preserve 1 and nMapEntries 3 it holds three entries; with preserve 0 it is empty.
     */
    @OBJECT_ARRAY("that.preserve != 0 ? that.nMapEntries : 0") @NotNull public final RawMOD_DEF[] preserveEntries;

    public XKBKeyType(@NotNull RawMOD_DEF mods, int numLevels, int nMapEntries, int preserve, @NotNull RawKTMapEntry[] mapEntries, @NotNull RawMOD_DEF[] preserveEntries) {
        this.mods = mods;
        this.numLevels = numLevels;
        this.nMapEntries = nMapEntries;
        this.preserve = preserve;
        this.mapEntries = mapEntries;
        this.preserveEntries = preserveEntries;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "key-type");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "mods=" + mods + ", " + "numLevels=" + numLevels + ", " + "nMapEntries=" + nMapEntries + ", " + "preserve=" + preserve + ", " + "mapEntries=" + Arrays.toString(mapEntries) + ", " + "preserveEntries=" + Arrays.toString(preserveEntries);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBKeyType that = (XKBKeyType) o;

        return mods.equals(that.mods)
                && numLevels == that.numLevels
                && nMapEntries == that.nMapEntries
                && preserve == that.preserve
                && Arrays.equals(mapEntries, that.mapEntries)
                && Arrays.equals(preserveEntries, that.preserveEntries);
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order that equals compares them, multiplying by 31 at each
        // step. Arrays.hashCode hashes the arrays by content, which matches Arrays.equals, so
        // equal key types always hash alike.
        int result = 0;
        result = 31 * result + mods.hashCode();
        result = 31 * result + numLevels;
        result = 31 * result + nMapEntries;
        result = 31 * result + preserve;
        result = 31 * result + Arrays.hashCode(mapEntries);
        result = 31 * result + Arrays.hashCode(preserveEntries);
        return result;
    }
}
