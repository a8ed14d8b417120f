/*
 * Holds the two 32-bit arguments of a glGetAttachedObject request, container and maxcount, as
 * immutable public fields. It adds a debug printer and equality by value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetAttachedObject implements Serializable
{

    @CARD32
    public final int container;

    @CARD32
    public final int maxcount;

    public RawGL_GetAttachedObject(int container, int maxcount) {
        this.container = container;
        this.maxcount = maxcount;
    }

    /**
     * Writes the request name as a label, then both fields in decimal; maxcount appears under the
     * key "max len".
     */
    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetAttachedObject");
        t.decimal( "container", container );
        t.decimal( "max len", maxcount );
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetAttachedObject that = (RawGL_GetAttachedObject) o;

        if (container != that.container) return false;
        if (maxcount != that.maxcount) return false;

        return true;
    }

    /**
     * Combines the fields as 31*container+maxcount, so container 2 and maxcount 5 give 67; int
     * overflow wraps without error.
     */
    @Override
    public int hashCode() {
        int result = container;
        result = 31 * result + maxcount;
        return result;
    }
}
