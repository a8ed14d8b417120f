/*
 * Holds one decoded glPolygonStipple render command from a GLX render request: the pixel-storage
 * header and the stipple mask bytes that follow it. createRealCmd hands this object to
 * GLPolygonStippleRenderCmd, trace writes the label, header and mask to the protocol debug output,
 * and equals and hashCode compare by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPolygonStippleRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PolygonStipple extends RawGLRenderCmd {
    public final @NotNull RawGLX_PixelHeader hdr;
    /**
     * The annotation sizes the mask as the command length minus 24, so a length of 152 gives a
     * 128-element mask.
     */
    public final @BYTE_ARRAY("length - 24") byte[] mask;

    public RawGLrop_PolygonStipple(GLXRenderOpcode opcode, int length, @NotNull RawGLX_PixelHeader hdr, byte[] mask) {
        super(opcode, length);
        this.hdr = hdr;
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd()
    {
        return new GLPolygonStippleRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPolygonStipple");
        hdr.debugString(t);
        t.array("mask", mask);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_PolygonStipple that = (RawGLrop_PolygonStipple) o;

        // Arrays.equals compares the mask element by element, so two separately decoded commands
        // with identical bytes are equal, and Arrays.hashCode below gives them the same hash.
        return hdr.equals(that.hdr) && Arrays.equals(mask, that.mask);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + hdr.hashCode();
        result = 31 * result + Arrays.hashCode(mask);
        return result;
    }
}
