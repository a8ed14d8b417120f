/*
 * Holds a delete-buffers request: a count n and the buffer ids. The array annotation takes its
 * element count from n and types each element as CARD32.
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
public class RawGL_DeleteBuffers implements Serializable {
    @INT32
    public final int n;
    /**
     * The constructor does not check n against buffers.length, so both values are kept and both
     * take part in equals and hashCode.
     */
    @OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
    public final int buffers[];


    public RawGL_DeleteBuffers(int n,int buffers[]) {
        this.n = n;
        this.buffers = buffers;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        // Prints the label and the array only; n is not printed as its own entry.
        t.label("glDeleteBuffers");
        t.array("buffer", buffers);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_DeleteBuffers that = (RawGL_DeleteBuffers) o;

        return n == that.n &&
                Arrays.equals(buffers, that.buffers);
    }

    @Override
    public int hashCode() {
        // For example, with n 2 and buffers {5, 9}, Arrays.hashCode gives (31+5)*31+9 = 1125, so
        // the result is 2*31+1125 = 1187.
        int result = n;
        result = 31 * result + Arrays.hashCode(buffers);
        return result;
    }
}
