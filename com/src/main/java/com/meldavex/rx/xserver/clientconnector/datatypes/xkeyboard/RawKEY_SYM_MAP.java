/*
 * Holds one key's entry of an XKB key symbol map: four key type index bytes, the group info and
 * width, and an nSyms-long keysym array. The final fields fix the arrays but not their contents,
 * since the constructor stores them as given; toString, equals and hashCode walk both arrays
 * element by element, relying on RawKEY_SYM for the keysyms.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The symbols of one key of an XKB keyboard map: the key types of its four groups, the group info and width, and its keysyms.
 */
@DataTypeProtocol
public class RawKEY_SYM_MAP implements Serializable {
    /**
     * Fixed at four bytes on the wire, one per group.
     */
    @BYTE_ARRAY("4") @NotNull public final byte[] ktIndex;
    @CARD8 public final int groupInfo;
    @CARD8 public final int width;
    @CARD16 public final int nSyms;
    /**
     * The wire length comes from nSyms, so a caller building one must pass an array of exactly
     * nSyms elements.
     */
    @OBJECT_ARRAY("that.nSyms") @NotNull public final RawKEY_SYM[] keysyms;

    public RawKEY_SYM_MAP(@NotNull byte[] ktIndex, int groupInfo, int width, int nSyms, @NotNull RawKEY_SYM[] keysyms) {
        this.ktIndex = ktIndex;
        this.groupInfo = groupInfo;
        this.width = width;
        this.nSyms = nSyms;
        this.keysyms = keysyms;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "key-sym-map");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        // Keysyms print through RawKEY_SYM.toString as hex, while ktIndex prints as signed decimal
        // bytes.
        return "ktIndex=" + Arrays.toString(ktIndex) + ", " + "groupInfo=" + groupInfo + ", " + "width=" + width + ", " + "nSyms=" + nSyms + ", " + "keysyms=" + Arrays.toString(keysyms);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        RawKEY_SYM_MAP that = (RawKEY_SYM_MAP) o;

        // Arrays.equals compares contents, so maps built from separate but equal arrays are equal,
        // and hashCode uses Arrays.hashCode to match.
        return Arrays.equals(ktIndex, that.ktIndex)
                && groupInfo == that.groupInfo
                && width == that.width
                && nSyms == that.nSyms
                && Arrays.equals(keysyms, that.keysyms);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Arrays.hashCode(ktIndex);
        result = 31 * result + groupInfo;
        result = 31 * result + width;
        result = 31 * result + nSyms;
        result = 31 * result + Arrays.hashCode(keysyms);
        return result;
    }
}
