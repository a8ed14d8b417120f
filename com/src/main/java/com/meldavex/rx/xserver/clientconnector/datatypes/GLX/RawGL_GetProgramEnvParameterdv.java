/*
 * Holds target and index for a glGetProgramEnvParameterdv request, printing both in hex and
 * comparing instances by the pair.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetProgramEnvParameterdv implements Serializable
{

    @CARD32
    public final int target;

    @CARD32
    public final int index;

    /**
     * Takes index first and target second, the reverse of field and print order; swapping the
     * arguments at a call site silently produces a different request.
     */
    public RawGL_GetProgramEnvParameterdv(int index, int target) {
        this.index = index;
        this.target = target;
    }

    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetProgramEnvParameterdv");
        t.hexInt( "target", target );
        t.hexInt( "index", index );
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramEnvParameterdv that = (RawGL_GetProgramEnvParameterdv) o;

        if (index != that.index) return false;
        if (target != that.target) return false;

        return true;
    }

    /**
     * Hashes target first: target 5 and index 1 give 156, while the swapped pair gives 36, so the
     * hash keeps the two apart.
     */
    @Override
    public int hashCode() {
        int result = target;
        result = 31 * result + index;
        return result;
    }
}
