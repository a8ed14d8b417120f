/*
 * Builds a cursor image from a bitmap source and mask plus foreground and background RGB values.
 * The mask is turned into a surface buffer only when first needed and cached in a transient field.
 * Deserialization clears that field, so the buffer is rebuilt from the bits. calcImageExtents
 * trims empty mask columns and rows at the edges without crossing the hotspot. fillRasterSamples
 * then copies the pixels inside a given box into a BufferedImage, shifted so the box's top-left
 * corner lands at the raster origin. setCursorColors stores new colors, resets the Java cursor
 * data and recomputes the defined image and hotspot.
 */
package com.meldavex.rx.xserver.dix.cursor;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.SurfaceBuffer;
import com.meldavex.rx.xserver.dix.screen.ColormapManager;
import com.meldavex.rx.xserver.dix.structures.CursorBits;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Implements the "basic" cursor image defined in protocol, with a bit source/mask, width/height fields,
 * and foreground/background colors */
public class CoreCursorImage extends BaseCursorImage {
    /**
     * Supplies width, height, hotspot, source and mask. It is final and takes part in equals and
     * hashCode, so only the colors can change after construction.
     */
    @NotNull private final CursorBits bits;
    /**
     * The six color components are written to the raster through
     * ColormapManager.colorComponentByte, so they stay in the wider form the caller supplied.
     */
    private int foreRed;
    private int foreGreen;
    private int foreBlue;
    private int backRed;
    private int backGreen;
    private int backBlue;
    /**
     * Cache of the mask as a surface buffer. It stays null until getMaskBuffer runs and is left
     * out of equality, hashing and serialization.
     */
    @OmitFromEqualsAndHashCode @Nullable protected transient ISurfaceBuffer maskBuffer;
    @NotNull private final IImageFormats imageFormats;

    /**
     * The copy shares the same CursorBits reference but always uses ServerImageFormats.instance
     * rather than the copy's formats; its mask cache starts empty.
     */
    protected CoreCursorImage(CoreCursorImage copy) {
        this(copy.bestCursorSize, copy.foreRed, copy.foreGreen, copy.foreBlue, copy.backRed, copy.backGreen, copy.backBlue, copy.bits,
                ServerImageFormats.instance);
    }

    public CoreCursorImage(Dimension bestCursorSize, int foreRed, int foreGreen, int foreBlue, int backRed, int backGreen,
                           int backBlue, @NotNull CursorBits bits, IImageFormats imageFormats) {
        super(bestCursorSize);

        this.foreRed = foreRed;
        this.foreGreen = foreGreen;
        this.foreBlue = foreBlue;
        this.backRed = backRed;
        this.backGreen = backGreen;
        this.backBlue = backBlue;
        this.bits = bits;
        this.maskBuffer = null;
        this.imageFormats = imageFormats;
    }

    /* We calculate this buffer on demand. */
    @NotNull
    protected ISurfaceBuffer getMaskBuffer() {
        // Built once and then reused by isMaskColumnEmpty, isMaskRowEmpty and fillRasterSamples.
        if (maskBuffer == null) {
            maskBuffer = SurfaceBuffer.factory(imageFormats, 1, getWidth(), getHeight(), bits.getMask());
            assert maskBuffer != null;
        }

        return maskBuffer;
    }

    public int getWidth() {
        return bits.getWidth();
    }

    public int getHeight() {
        return bits.getHeight();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        CoreCursorImage that = (CoreCursorImage) obj;

        if (backBlue != that.backBlue) return false;
        if (backGreen != that.backGreen) return false;
        if (backRed != that.backRed) return false;
        if (foreBlue != that.foreBlue) return false;
        if (foreGreen != that.foreGreen) return false;
        if (foreRed != that.foreRed) return false;
        if (!imageFormats.equals(that.imageFormats)) return false;
        if (!bits.equals(that.bits)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + bits.hashCode();
        result = 31 * result + imageFormats.hashCode();
        result = 31 * result + foreRed;
        result = 31 * result + foreGreen;
        result = 31 * result + foreBlue;
        result = 31 * result + backRed;
        result = 31 * result + backGreen;
        result = 31 * result + backBlue;
        return result;
    }

    public Point getXHotspot() {
        return new Point(bits.getXhot(), bits.getYhot());
    }

    /** Calculate a rectangle bounding the minimal image within the cursor bitmap, trimming empty mask columns
     * and rows from the edges but never past the hotspot, so the rectangle always includes the hotspot.
     * @return the minimum rectangular area within the cursor to paint.
     */
    public final BoxWriter calcImageExtents() {
        // Starts as the whole bitmap, with right and bottom as exclusive bounds.
        final BoxWriter imageExtents = new BoxWriter(0, 0, bits.getWidth(), bits.getHeight());

        // Contract from both edges, stopping at the hotspot.
        for (int x = imageExtents.left(); (x < bits.getXhot()) && isMaskColumnEmpty(x); x++) {
            imageExtents.setX1(x + 1);
        }
        // Setting X2 to x drops column x. The loop stops above xhot, so X2 stays at least xhot + 1
        // and the hotspot column is kept.
        for (int x = imageExtents.right() - 1; (x > bits.getXhot()) && isMaskColumnEmpty(x); x--) {
            imageExtents.setX2(x);
        }
        // Same trimming for rows as for columns, bounded by the hotspot's y.
        for (int y = imageExtents.top(); (y < bits.getYhot()) && isMaskRowEmpty(y); y++) {
            imageExtents.setY1(y + 1);
        }
        for (int y = imageExtents.bottom() - 1; (y > bits.getYhot()) && isMaskRowEmpty(y); y--) {
            imageExtents.setY2(y);
        }
        return imageExtents;
    }

    /** Color sampling routine to update BufferedImage with foreground/background colors from cursor. */
    public final void fillRasterSamples(BufferedImage javaImage, Box imageBox) {
        final ISurfaceBuffer pMaskBuffer = getMaskBuffer();
        final WritableRaster raster = javaImage.getRaster();
        // Unlike the mask, the source buffer is rebuilt on every call.
        ISurfaceBuffer sourceBuffer = SurfaceBuffer.factory(imageFormats, 1, getWidth(), getHeight(), bits.getSource());
        // Masked pixels are written fully opaque. Pixels outside the mask are not written and keep
        // whatever the raster already holds.
        final int opaqueAlpha = Mask.BYTE_MASK;

        // y1 and x1 are destination coordinates relative to the box. With the box's left at 3 and
        // top at 2, source pixel (3,2) goes to raster (0,0).
        int y1 = 0;
        // Rows and columns beyond the mask buffer are skipped even if the box is larger.
        for (int y = imageBox.top(); (y < imageBox.bottom()) && (y < pMaskBuffer.getHeight()); y++) {
            int x1 = 0;
            for (int x = imageBox.left(); (x < imageBox.right()) && (x < pMaskBuffer.getWidth()); x++) {
                final int maskPixel = pMaskBuffer.getPixel(pMaskBuffer.getPixelIndexForPoint(x, y));

                if (maskPixel == 1) {
                    // A source bit of 0 selects the background color; any other value selects the
                    // foreground.
                    final boolean isBackground = sourceBuffer.getPixel(sourceBuffer.getPixelIndexForPoint(x, y)) == 0;
                    raster.setSample(x1, y1, 0, ColormapManager.colorComponentByte(isBackground ? backRed : foreRed));
                    raster.setSample(x1, y1, 1, ColormapManager.colorComponentByte(isBackground ? backGreen : foreGreen));
                    raster.setSample(x1, y1, 2, ColormapManager.colorComponentByte(isBackground ? backBlue : foreBlue));
                    raster.setSample(x1, y1, 3, opaqueAlpha);
                }
                x1++;
            }
            y1++;
        }
    }

    public void setCursorColors(int fRed, int fGreen, int fBlue, int bRed, int bGreen, int bBlue) {
        this.foreRed = fRed;
        this.foreGreen = fGreen;
        this.foreBlue = fBlue;
        this.backRed = bRed;
        this.backGreen = bGreen;
        this.backBlue = bBlue;

        // The Java cursor data is reset before setDefinedImageAndHotspot reads getJavaCursorImage
        // and getJavaCursorHotspot.
        resetJavaCursorData();
        setDefinedImageAndHotspot();
    }

    @Override
    protected void setDefinedImageAndHotspot() {
        definedImage = getJavaCursorImage();
        definedHotspot = getJavaCursorHotspot();
    }

    /**
     * Scans the full column and returns true when no mask pixel equals 1. A zero-height bitmap
     * returns true.
     */
    protected final boolean isMaskColumnEmpty(int x) {
        final ISurfaceBuffer pMaskBuffer = getMaskBuffer();
        boolean result = true;

        for (int y = 0; y < bits.getHeight(); y++) {
            if (pMaskBuffer.getPixel(pMaskBuffer.getPixelIndexForPoint(x, y)) == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * The same test as isMaskColumnEmpty, applied across a row.
     */
    protected final boolean isMaskRowEmpty(int y) {
        final ISurfaceBuffer pMaskBuffer = getMaskBuffer();
        boolean result = true;

        for (int x = 0; x < bits.getWidth(); x++) {
            if (pMaskBuffer.getPixel(pMaskBuffer.getPixelIndexForPoint(x, y)) == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {

        in.defaultReadObject();
        // The transient cache is dropped so the next getMaskBuffer rebuilds it from the
        // deserialized bits.
        this.maskBuffer = null;
    }

    private void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException {
        out.defaultWriteObject();
    }
}
