/*
 * Carries the single unsigned 32-bit name of a decoded glLoadName render command. It builds a
 * GLLoadNameRenderCmd from itself and prints the name in hex for tracing.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLoadNameRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glLoadName render command: name.
 */
public class RawGLrop_LoadName extends RawGLRenderCmd {

    /**
     * Unsigned on the wire but held in a signed int, so names above 0x7FFFFFFF appear negative in
     * Java while the hex trace shows the raw bits.
     */
    @CARD32
    public final int name;

    public RawGLrop_LoadName(GLXRenderOpcode code, int length, int name) {
        super(code, length);
        this.name = name;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLLoadNameRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glLoadName");
        t.hexInt("name", name);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_LoadName that = (RawGLrop_LoadName) o;

        return name == that.name;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adding the name straight in means a base hash of 1 and name = 5 give 31*1+5 = 36.
        result = 31 * result + name;
        return result;
    }
}
