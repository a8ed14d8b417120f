/*
 * Wraps the single pname argument of a glGetHandle request, printing it in hex and comparing
 * instances by that one value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetHandle implements Serializable
{

    @CARD32
    public final int pname;

    /**
     * No check is made; any int is stored exactly as given.
     */
    public RawGL_GetHandle(int pname) {
        this.pname = pname;
    }

    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetHandle");
        t.hexInt( "pname", pname );
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetHandle that = (RawGL_GetHandle) o;

        if (pname != that.pname) return false;

        return true;
    }

    /**
     * With one field the hash is pname itself, so equal records hash alike and distinct pnames
     * never collide.
     */
    @Override
    public int hashCode() {
        return pname;
    }
}
