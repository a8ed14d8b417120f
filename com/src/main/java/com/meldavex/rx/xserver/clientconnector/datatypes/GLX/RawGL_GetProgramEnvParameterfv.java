/*
 * Holds target and index for a glGetProgramEnvParameterfv request as final ints, with hex debug
 * output and equality over the pair.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetProgramEnvParameterfv implements Serializable
{

    @CARD32
    public final int target;

    @CARD32
    public final int index;

    /**
     * Parameter order is index, then target, opposite to how the fields are declared and printed,
     * so callers must follow this signature rather than the debug output.
     */
    public RawGL_GetProgramEnvParameterfv(int index, int target) {
        this.index = index;
        this.target = target;
    }

    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetProgramEnvParameterfv");
        t.hexInt( "target", target );
        t.hexInt( "index", index );
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetProgramEnvParameterfv that = (RawGL_GetProgramEnvParameterfv) o;

        if (index != that.index) return false;
        if (target != that.target) return false;

        return true;
    }

    /**
     * Returns 31*target+index; target 0 and index 7 hash to 7, the same as a
     * RawGL_GetProgramEnvParameterdv with those values, but equals still tells them apart by
     * class.
     */
    @Override
    public int hashCode() {
        int result = target;
        result = 31 * result + index;
        return result;
    }
}
