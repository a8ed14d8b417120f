/*
 * Holds a decoded glBitmap render command made of a pixel header and a bitmap header.
 * createRealCmd passes this object to a new GLBitmapRenderCmd. trace lets each header print itself
 * after the label, and equals and hashCode combine both headers with the base class's state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_BitmapHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBitmapRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decoded glBitmap render command: phdr, bhdr.
 */
public class RawGLrop_Bitmap extends RawGLRenderCmd {

    /**
     * Must not be null, as trace, equals and hashCode all dereference it.
     */
    public final RawGLX_PixelHeader phdr;

    /**
     * Likewise never null here, and printed after the pixel header.
     */
    public final RawGLX_BitmapHeader bhdr;

    /**
     * Both headers are kept by reference, exactly as passed in.
     */
    public RawGLrop_Bitmap(GLXRenderOpcode code, int length, RawGLX_PixelHeader phdr, RawGLX_BitmapHeader bhdr) {
        super(code, length);
        this.phdr = phdr;
        this.bhdr = bhdr;
    }

    /**
     * Every call returns a fresh command built around this object.
     */
    @Override
    public GLRenderCmd createRealCmd() {
        return new GLBitmapRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glBitmap");
        // The pixel header prints before the bitmap header, the same order as the fields.
        phdr.debugString(t);
        bhdr.debugString(t);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawGLrop_Bitmap that = (RawGLrop_Bitmap) o;

        // Both headers must match by their own equals; a difference in either one makes the
        // commands unequal.
        return phdr.equals(that.phdr)
                && bhdr.equals(that.bhdr);
    }

    @Override
    public int hashCode() {
        // Folds the pixel header and then the bitmap header into the base hash with the multiplier
        // 31.
        int result = super.hashCode();
        result = 31 * result + phdr.hashCode();
        result = 31 * result + bhdr.hashCode();
        return result;
    }
}
