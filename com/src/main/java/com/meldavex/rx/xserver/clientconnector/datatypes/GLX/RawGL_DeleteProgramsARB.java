/*
 * Holds the count n and the program ids of a delete-programs request. The array annotation reads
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
public class RawGL_DeleteProgramsARB implements Serializable {
    @INT32
    public final int n;
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int programs[];


    /**
     * Keeps the caller's array reference and does not check its length against n.
     */
    public RawGL_DeleteProgramsARB(int n,int programs[]) {
        this.n = n;
        this.programs = programs;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glDeletePrograms");
        // Prints n separately before the ids, so any difference between n and the array length is
        // visible in the debug output.
        t.decimal("n", n);
        t.array("programs", programs);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_DeleteProgramsARB that = (RawGL_DeleteProgramsARB) o;

        return n == that.n &&
                Arrays.equals(programs, that.programs);
    }

    @Override
    public int hashCode() {
        // Combines n and the array contents by 31. An empty array hashes to 1 under
        // Arrays.hashCode, so n 0 with an empty array gives 1.
        int result = n;
        result = 31 * result + Arrays.hashCode(programs);
        return result;
    }
}
