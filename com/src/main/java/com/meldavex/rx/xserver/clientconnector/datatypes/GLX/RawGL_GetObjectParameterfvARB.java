/*
 * Stores object and pname for a glGetObjectParameterfvARB request as final ints, dumps both in hex
 * for protocol tracing, and compares instances by those two values.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetObjectParameterfvARB implements Serializable
{

    @CARD32
    public final int object;

    @CARD32
    public final int pname;

    public RawGL_GetObjectParameterfvARB(int object, int pname) {
        this.object = object;
        this.pname = pname;
    }

    /**
     * Unlike the info-log record, object is printed here with hexInt rather than decimal.
     */
    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetObjectParameterfvARB");
        t.hexInt( "object", object );
        t.hexInt( "pname", pname );
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetObjectParameterfvARB that = (RawGL_GetObjectParameterfvARB) o;

        if (object != that.object) return false;
        if (pname != that.pname) return false;

        return true;
    }

    /**
     * Returns 31*object+pname; since the fields are final the hash never changes, so instances can
     * serve as hash keys.
     */
    @Override
    public int hashCode() {
        int result = object;
        result = 31 * result + pname;
        return result;
    }
}
