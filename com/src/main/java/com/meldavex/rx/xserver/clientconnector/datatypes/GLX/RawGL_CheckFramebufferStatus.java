/*
 * Wraps the single target constant of a framebuffer status query in an immutable value. Debug
 * output, equality and hashing all delegate to the RawGLConstant it holds.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_CheckFramebufferStatus implements Serializable {

    @NotNull
    public final RawGLConstant target;

    public RawGL_CheckFramebufferStatus(@NotNull RawGLConstant target) {

        this.target = target;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.label("glCheckFramebufferStatus");
        // The constant prints itself under the label passed as the second argument.
        target.debugString(t, "framebuffer");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_CheckFramebufferStatus that = (RawGL_CheckFramebufferStatus) o;

        // target must be non-null, because equals and hashCode dereference it with no null check.
        if (!target.equals(that.target)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
}
