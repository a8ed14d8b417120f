/*
 * Carries object and pname for a glGetObjectParameteriv request, with a hex debug dump and
 * equality and hashing over both fields.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetObjectParameteriv implements Serializable
{

    @CARD32
    public final int object;

    @CARD32
    public final int pname;

    /**
     * Stores the arguments unchecked, in the same order as the fields.
     */
    public RawGL_GetObjectParameteriv(int object, int pname) {
        this.object = object;
        this.pname = pname;
    }

    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetObjectParameteriv");
        t.hexInt( "object", object );
        t.hexInt( "pname", pname );
    }

    /**
     * Requires the exact same class, so a RawGL_GetObjectParameterfvARB holding identical object
     * and pname is not equal to this one.
     */
    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetObjectParameteriv that = (RawGL_GetObjectParameteriv) o;

        if (object != that.object) return false;
        if (pname != that.pname) return false;

        return true;
    }

    /**
     * For example, object 0x10 and pname 2 give 31*16+2 = 498.
     */
    @Override
    public int hashCode() {
        int result = object;
        result = 31 * result + pname;
        return result;
    }
}
