/*
 * Stores container and maxcount for a glGetAttachedObjectsARB request in final fields, prints them
 * for debugging and compares instances by value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

@DataTypeProtocol
public class RawGL_GetAttachedObjectsARB implements Serializable
{

    @CARD32
    public final int container;

    @CARD32
    public final int maxcount;

    public RawGL_GetAttachedObjectsARB(int container, int maxcount) {
        this.container = container;
        this.maxcount = maxcount;
    }

    public void debugString(@org.jetbrains.annotations.NotNull ProtocolDebugBuilder t) {
        t.label( "glGetAttachedObjectsARB");
        t.decimal( "container", container );
        t.decimal( "max len", maxcount );
    }

    /**
     * Classes are compared with getClass, so a RawGL_GetAttachedObject carrying the same container
     * and maxcount is never equal to this one.
     */
    @Override
    public boolean equals(@org.jetbrains.annotations.Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetAttachedObjectsARB that = (RawGL_GetAttachedObjectsARB) o;

        if (container != that.container) return false;
        if (maxcount != that.maxcount) return false;

        return true;
    }

    /**
     * Hashes to 31*container+maxcount: container 1 and maxcount 10 give 41.
     */
    @Override
    public int hashCode() {
        int result = container;
        result = 31 * result + maxcount;
        return result;
    }
}
