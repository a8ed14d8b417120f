/*
 * Holds the count n and the texture ids of a delete-textures request. The array annotation reads
 * its element count from n and types each element as CARD32.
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
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_DeleteTextures implements Serializable {
    @INT32
    public final int n;
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int textures[];


    /**
     * Stores the array without copying it or checking its length against n.
     */
    public RawGL_DeleteTextures(int n,int textures[]) {
        this.n = n;
        this.textures = textures;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glDeleteTextures");
        t.decimal("n", n);
        t.array("textures", textures);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_DeleteTextures that = (RawGL_DeleteTextures) o;

        // Arrays.equals treats two null arrays as equal, and a null array against a non-null one
        // as unequal.
        return n == that.n &&
                Arrays.equals(textures, that.textures);
    }

    @Override
    public int hashCode() {
        int result = n;
        // The null test gives 0, the same value Arrays.hashCode returns for null, while an empty
        // array hashes to 1. For example, n 1 with a null array gives 31.
        result = 31 * result + (textures != null ? Arrays.hashCode(textures) : 0);
        return result;
    }
}
