/*
 * Holds one glPixelTransferi render command, a parameter name and a signed 32-bit value.
 * createRealCmd converts it to a GLPixelTransferiRenderCmd, and trace writes the name in hex and
 * the value in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPixelTransferiRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PixelTransferi extends RawGLRenderCmd {
    public final @CARD32 int pname;
    public final @INT32 int param;

    public RawGLrop_PixelTransferi(GLXRenderOpcode code, int length, int pname, int param) {
        super(code, length);
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPixelTransferiRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPixelTransferi");
        t.hexInt("pname", pname);
        t.decimal("param", param);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PixelTransferi that = (RawGLrop_PixelTransferi) obj;

        // equals checks param before pname, the reverse of the order in hashCode, which changes
        // nothing since both must match.
        if (param != that.param) return false;
        return pname == that.pname;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        // The fields are mixed in a fixed order: with base hash h, pname 5 and param 2 the result
        // is (31*h + 5)*31 + 2, so swapping the two values changes the hash.
        result = 31 * result + param;
        return result;
    }
}
