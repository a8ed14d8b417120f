/*
 * Holds the x and y zoom factors of one glPixelZoom render command as 32-bit floats. createRealCmd
 * converts them to a GLPixelZoomRenderCmd, trace writes both, and equality compares the base state
 * plus both factors.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPixelZoomRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_PixelZoom extends RawGLRenderCmd {
    public final @FLOAT32 float xfactor;
    public final @FLOAT32 float yfactor;

    public RawGLrop_PixelZoom(GLXRenderOpcode code, int length, float xfactor, float yfactor) {
        super(code, length);
        this.xfactor = xfactor;
        this.yfactor = yfactor;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPixelZoomRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPixelZoom");
        t.float32("xfactor", xfactor);
        t.float32("yfactor", yfactor);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PixelZoom that = (RawGLrop_PixelZoom) obj;

        // The arguments are in that-then-this order, which only flips the sign of the result, so
        // the != 0 test is unaffected; NaN matches NaN and 0.0f differs from -0.0f.
        if (Float.compare(that.xfactor, xfactor) != 0) return false;
        return Float.compare(that.yfactor, yfactor) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A zero factor, positive or negative, contributes 0; with base hash h and both factors 0
        // the result is 961*h.
        result = 31 * result + (xfactor != 0 ? Float.floatToIntBits(xfactor) : 0);
        result = 31 * result + (yfactor != 0 ? Float.floatToIntBits(yfactor) : 0);
        return result;
    }
}
