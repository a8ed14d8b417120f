/*
 * Captures the target and pname words of a glGetShaderiv request in final fields. It prints both
 * through hexInt under one label for debugging, and compares by value so that equal requests hash
 * alike.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol()
public class RawGL_GetShaderiv implements Serializable {
    @CARD32
    final public int target;
    @CARD32
    final public int pname;

    public RawGL_GetShaderiv(int target, int pname) {
        this.target = target;
        this.pname = pname;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glGetShaderiv");
        t.hexInt("target", target);
        t.hexInt("pname", pname);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // The getClass test, not instanceof, means an instance of a subclass never equals this
        // class even when its fields match.
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_GetShaderiv that = (RawGL_GetShaderiv) o;

        return target == that.target && pname == that.pname;
    }

    @Override
    public int hashCode() {
        // target 1 and pname 5 hash to 31 * 1 + 5 = 36.
        int result = target;
        result = 31 * result + pname;
        return result;
    }
}
