/*
 * Holds one decoded glDrawPixels render command: a pixel-storage header, the image width and
 * height, format and type words, and the raw pixel bytes. The field annotations give each value's
 * wire encoding, and the pixel array's size is derived from the command length. createRealCmd
 * builds a GLDrawPixelsRenderCmd from this object, and trace writes every field to a debug
 * builder. equals and hashCode compare by value, including the contents of the pixel bytes.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDrawPixelsRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DrawPixels extends RawGLRenderCmd {
    /**
     * Non-null by annotation; equals and hashCode call methods on it directly.
     */
    @NotNull
    public final RawGLX_PixelHeader pixelHdr;
    @INT32 public final int         width;
    @INT32 public final int         height;
    @CARD32 public final int        format;
    @CARD32 public final int        type;
    /**
     * The size comes from the command length: a command of length 100 carries 60 pixel bytes, and
     * a length of 40 gives an empty array.
     */
    @BYTE_ARRAY("length - 40") public final byte[] pixels;

    public RawGLrop_DrawPixels(GLXRenderOpcode code, int length, @NotNull RawGLX_PixelHeader pixelHdr, int width, int height, int format, int type, byte[] pixels) {
        super(code, length);
        this.pixelHdr = pixelHdr;
        this.width    = width;
        this.height   = height;
        this.format   = format;
        this.type     = type;
        this.pixels   = pixels;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // Passes this raw object itself to the GLDrawPixelsRenderCmd constructor.
        return new GLDrawPixelsRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glDrawPixels");
        // The header writes its own fields here, so they appear between the label and the image
        // size.
        pixelHdr.debugString(t);
        t.decimal("width", width);
        t.decimal("height", height);
        t.hexInt("format", format);
        t.hexInt("type", type);
        t.array("pixels", pixels);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The base class's state must match before any field here is compared.
        if (!super.equals(obj)) return false;

        RawGLrop_DrawPixels that = (RawGLrop_DrawPixels) obj;

        // Arrays.equals compares the pixel contents, so two commands holding equal bytes in
        // different arrays are equal.
        return format == that.format &&
                height == that.height &&
                type == that.type &&
                width == that.width &&
                pixelHdr.equals(that.pixelHdr) &&
                Arrays.equals(pixels, that.pixels);

    }

    @Override
    public int hashCode() {
        // Mixes in the same fields as equals, and uses Arrays.hashCode on the pixel contents, so
        // equal commands hash the same.
        int result = super.hashCode();
        result = 31 * result + pixelHdr.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + format;
        result = 31 * result + type;
        result = 31 * result + Arrays.hashCode(pixels);
        return result;
    }
}
