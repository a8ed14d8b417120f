/*
 * Holds the object and maxlen arguments of an info-log request as immutable ints. It has a debug
 * dump labelled glGetInfoLogARB and equality by value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetInfoLog implements Serializable
{

    @CARD32
    public final int object;

    /**
     * Signed, unlike object; a negative maxlen is stored and printed as is, since the constructor
     * checks nothing.
     */
    @INT32
    public final int maxlen;

    public RawGL_GetInfoLog(int object, int maxlen) {
        this.object = object;
        this.maxlen = maxlen;
    }

    /**
     * Both fields print in decimal; maxlen appears under the key "max len".
     */
    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetInfoLogARB");
        t.decimal( "object", object );
        t.decimal( "max len", maxlen );
    }

    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetInfoLog that = (RawGL_GetInfoLog) o;

        if (maxlen != that.maxlen) return false;
        if (object != that.object) return false;

        return true;
    }

    /**
     * Returns 31*object+maxlen, so object 4 and maxlen 100 hash to 224.
     */
    @Override
    public int hashCode() {
        int result = object;
        result = 31 * result + maxlen;
        return result;
    }
}
