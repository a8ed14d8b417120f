/*
 * Carries the arguments of an NV program residency query: a signed count followed by that many
 * 32-bit program names. The array annotation ties the array's length to the count through the
 * expression that.n. The value is immutable after construction, prints both parts for debugging,
 * and compares and hashes by the count plus the array contents.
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
public class RawGL_AreProgramsResidentNV implements Serializable {

    @INT32
    public final int n;

    /**
     * The length expression reads n from the same object, so n has to be decoded before programs.
     * The constructor does not check that programs.length equals n.
     */
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int[] programs;

    public RawGL_AreProgramsResidentNV(int n, int[] programs) {

        this.n = n;
        this.programs = programs;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glAreTexturesResidentNV");
        t.decimal("n", n);
        t.array("programs", programs);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_AreProgramsResidentNV that = (RawGL_AreProgramsResidentNV) o;

        return n == that.n && Arrays.equals(programs, that.programs);
    }

    @Override
    public int hashCode() {
        int result = n;
        // Arrays.hashCode hashes the elements, which matches Arrays.equals in equals. Two
        // instances with equal elements in different array objects therefore hash the same.
        result = 31 * result + Arrays.hashCode(programs);
        return result;
    }
}
