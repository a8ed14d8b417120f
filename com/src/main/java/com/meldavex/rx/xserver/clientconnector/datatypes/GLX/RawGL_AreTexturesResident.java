/*
 * Carries the arguments of a texture residency query: a signed count and that many 32-bit texture
 * names. The array length comes from the count through the expression that.n. It is immutable
 * after construction, prints count and names for debugging, and compares and hashes by count and
 * array contents.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_AreTexturesResident implements Serializable {

    @INT32
    public final int n;

    /**
     * Required non-null: equals and hashCode pass it to Arrays, and the length is expected to
     * follow n, though nothing here checks that.
     */
    @NotNull
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int[] textures;

    public RawGL_AreTexturesResident(int n, @NotNull int[] textures) {

        this.n = n;
        this.textures = textures;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glAreTexturesResident");
        t.decimal("n", n);
        t.array("textures", textures);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_AreTexturesResident that = (RawGL_AreTexturesResident) o;

        return n == that.n && Arrays.equals(textures, that.textures);
    }

    @Override
    public int hashCode() {
        int result = n;
        // Combines n with the content hash using multiplier 31. For example, n 0 with an empty
        // array gives 31*0 + Arrays.hashCode of that array.
        result = 31 * result + Arrays.hashCode(textures);
        return result;
    }
}
