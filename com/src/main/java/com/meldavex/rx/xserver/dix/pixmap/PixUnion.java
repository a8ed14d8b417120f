/*
 * Holds a fill value either as a single pixel or as a pixmap, and collapses a pixmap to a pixel
 * when all its pixels match. Storing a pixmap registers an inner damage listener on it, and a
 * damaged box re-runs the uniformity check. Replacing or clearing the pixmap deregisters the
 * listener. setPixmapForPixel goes the other way, building a solid tile pixmap from the pixel.
 */
package com.meldavex.rx.xserver.dix.pixmap;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.ddx.javami.pixmap.surface32.UniformPixmap;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDamageListener;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.ValidationAttributes;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.QueryBestSizeShape;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.SingleRectangleIterator;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

public class PixUnion implements Serializable {

    @Nullable
    protected Pixmap pixmap;                   // pixmap or null
    /**
     * True only when pixel holds a valid value; a uniform pixmap may still be stored alongside it.
     */
    protected boolean tileIsPixel;             // whether it is pixmap or pixel
    protected int pixel;                       // pixel value if the tile is a single pixel
    /**
     * Listener registered on whichever pixmap is stored; marked to be left out of equals and
     * hashCode.
     */
    @OmitFromEqualsAndHashCode
    private final PixmapMonitor pixCacheMonitor = new PixmapMonitor();

    public PixUnion() {
        init();
    }

    /**
     * Final and run from the constructor; clearPixmap deregisters the listener before the
     * reference is dropped.
     */
    protected final void init() {
        clearPixmap();
        tileIsPixel = false;
        pixel = 0;
    }

    private void clearPixmap() {
        if (pixmap != null) {
            pixmap.deregisterDamageListener(pixCacheMonitor);
            pixmap = null;
        }
    }

    /**
     * Clears first so the listener leaves the old pixmap before joining the new one; a null pixmap
     * leaves the union without one.
     */
    private void storePixmap(@Nullable Pixmap newPixmap) {
        clearPixmap();
        this.pixmap = newPixmap;
        if (pixmap != null)
            pixmap.registerDamageListener(pixCacheMonitor);
    }

    /**
     * Throws in the pixmap or default form, where pixel has no meaningful value.
     */
    public int getPixel()  {
        if (!tileIsPixel)
            throw new IllegalStateException("Attempt to read pixel value when it's never been set");

        return pixel;
    }

    @Nullable
    public Pixmap getPixmap()  {
        return pixmap;
    }

    /**
     * Shares the other union's pixmap and registers this union's own listener on it, so damage to
     * it also resets this union.
     */
    public void copy(PixUnion other) {
        storePixmap(other.pixmap);
        tileIsPixel = other.tileIsPixel;
        pixel = other.pixel;
    }

    /**
     * Drops back to pixmap form, then re-detects a uniform pixmap; runs for a newly set pixmap and
     * for every damaged box.
     */
    protected void resetForUpdatedPixmap() {
        tileIsPixel = false;
        pixel = 0;
        if (pixmap != null) {
            setPixelFromUniformPixmap();
        }
    }

    public boolean isDefaultState() {
        return !tileIsPixel && pixmap == null;
    }

    public boolean isPixmap() {
        return !tileIsPixel;
    }

    public boolean isPixel() {
        return tileIsPixel;
    }

    public void setDefaultState() {
        init();
    }

    public void setPixel(int newPixel) {
        // Nothing changes when the same pixel is already set; otherwise any pixmap and its
        // listener are dropped.
        if (!tileIsPixel || this.pixel != newPixel) {
            clearPixmap();
            tileIsPixel = true;
            pixel = newPixel;
        }
    }

    public void setPixmap(@Nullable Pixmap newPixmap) {
        // Only a different reference triggers work, so re-setting the held pixmap skips the
        // uniformity scan.
        if (pixmap != newPixmap) {
            storePixmap(newPixmap);
            resetForUpdatedPixmap();
        }
    }

    protected void setPixelFromUniformPixmap() {
        assert pixmap != null && pixmap.getHeight() > 0;
        // Deeper pixmaps go through UniformPixmap; depths of 16 or less are scanned here directly.
        if (pixmap.getDepth() > 16) {
            UniformPixmap up32 = new UniformPixmap(pixmap);
            up32.detectUniformPixmap();
            if (up32.isTileIsPixel()) {
                pixel = up32.getPixel();
                tileIsPixel = true;
            }
        }
        else {
            // The surface is released in finally, including on the early return at the first
            // mismatch.
            pixmap.getDDXDrawable().acquireDrawingSurface();
            try {
                ISurfaceBuffer buffer = pixmap.getDDXDrawable().getBuffer();
                int width = pixmap.getWidth();
                int height = pixmap.getHeight();
                int pixelValue;
                int pixelIndex;

                // Check all the pixels to see if they match the first pixel.
                pixelValue = buffer.getPixel(0);
                for (int y = 0; y < height; y++) {
                    // Each row starts at the index of its left pixel, and the rest of that row is
                    // read at consecutive indices.
                    pixelIndex = buffer.getPixelIndexForPoint(0, y);
                    for (int x = 0; x < width; x++) {
                        // A differing pixel ends the scan with tileIsPixel still false, as the
                        // reset left it.
                        if (buffer.getPixel(pixelIndex++) != pixelValue)
                            return;
                    }
                }

                // Reached only when every pixel matched; the value is masked with Mask.nBits of
                // the buffer depth.
                pixel = pixelValue & Mask.nBits(buffer.getDepth());
                tileIsPixel = true;
            }
            finally {
                pixmap.getDDXDrawable().releaseDrawingSurface();
            }
        }
    }

    public void setPixmapForPixel(IScreen screen, int depth) {
        if (!isPixel())
            throw new IllegalStateException("Cannot build pixmap for an unset pixel value");

        // The pixmap takes the screen's best tile size and is filled with the pixel by a solid
        // GXcopy rectangle over its whole area; the scratch GC is freed in finally.
        Dimension dim = screen.queryBestSize(QueryBestSizeShape.Tile);
        // Assigned directly rather than through storePixmap, so no damage listener is registered
        // and tileIsPixel stays true.
        pixmap = screen.createPixmap(dim.width, dim.height, depth, true);
        GC scratchGC = screen.getScratchGC(depth);
        try {
            scratchGC.changeFunction(GCRop.GXcopy);
            scratchGC.changeForeground(pixel);
            scratchGC.changeFillStyle(FillStyle.Solid);
            scratchGC.addValidationAttribute(ValidationAttributes.ValidatePolyFillRectangle);

            assert pixmap != null;
            scratchGC.validateGC(pixmap);
            scratchGC.polyFillRectangle(pixmap, new SingleRectangleIterator(new XRectangle(0, 0, (short)dim.width, (short)dim.height)));
        }
        finally {
            scratchGC.freeScratchGC();
        }
    }

    /**
     * Turns damage on the stored pixmap into a reset; only damageBox acts. All instances compare
     * equal and hash to 0.
     */
    private class PixmapMonitor implements IDamageListener, Serializable {

        @Override
        public void damageBox(Box box) {
            PixUnion.this.resetForUpdatedPixmap();
        }

        @Override
        public void damageRegion(Region region) {
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj || obj != null && getClass() == obj.getClass();
        }

        @Override
        public int hashCode() {
            return 0;
        }
    }

    //----------------------------------------------------------------------------------------------------
    // special serialization rules
    //----------------------------------------------------------------------------------------------------

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        PixUnion that = (PixUnion)obj;

        if (pixel != that.pixel)
            return false;
        if (tileIsPixel != that.tileIsPixel)
            return false;
        return pixmap != null ? pixmap.equals(that.pixmap) : that.pixmap == null;
    }

    @Override
    public int hashCode() {
        int result = pixmap != null ? pixmap.hashCode() : 0;
        result = 31 * result + (tileIsPixel ? 1 : 0);
        result = 31 * result + pixel;
        return result;
    }
}
