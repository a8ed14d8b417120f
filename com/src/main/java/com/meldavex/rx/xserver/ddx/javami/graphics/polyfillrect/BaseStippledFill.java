package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.pixelops.colorx.IColorxPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Stippled fill.
 *
 * Optimum implementations using only scanlines for the destination
 * and a tiled pattern for the source where the stipple pattern
 * dimensions are unrelated to the destination location and dimensions.
 */
public abstract class BaseStippledFill extends BasePatternFill {
    /**
     * Changes to any of these require re-reading the stipple pixmap.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin
    );

    // The source surface buffer, obtained in init from the stipple pixmap surface.
    @Nullable
    protected ISurfaceBuffer src = null;
    private int sstride = 0;

    protected int dstride = 0;

    @Nullable
    protected ISurfaceBuffer dst = null;

    // Set by subclasses in validate
    @Nullable
    protected IColorxPixelIterator pixelIterator = null;


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> changeAttributes) {
        // sstride stays 0 until the first init, so every validate before then re-reads the pixmap.
        if (isNewObject() || Enumerations.containsAny(changeAttributes, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getStipplePixmap();
            baseValidate(pixmap);
        }

        // Recomputed on every validate because the destination can change.
        baseValidateForCurrentDest(gc);
    }


    /**
     * Initializes this base.  Acquires the surface of the source and pulls out the
     * surface buffer and the destination buffer and stride.
     *
     * @param surface The surface buffer of the destination drawable.
     */
    @Override
    public void init(ISurfaceBuffer surface) {
        // Held until cleanup in the base class releases it.
        surfaceSrc.acquireDrawingSurface();

        src = surfaceSrc.getBuffer();
        sstride = src.getStride() >> 2; // move down from bits to integers
        dst = surface;
        dstride = dst.getPixelStride();
    }


    private boolean isNewObject() {
        return sstride == 0;
    }


    /**
     * The basis to implement pattern fill via tiling and bliting for stipple and opaque stipple.
     *
     * @param dx Destination X at the start of the fill.
     * @param dy Destination Y at the start of the fill.
     * @param w Width to fill.
     * @param h Height to fill.
     * @param sx Source X for the overlap of the write area.
     * @param sy Source Y for the overlap of the write area.
     */
    @Override
    protected void patternFillRect(int dx, int dy, int w, int h, int sx, int sy) {
        int dstOff = dy * dstride + dx;
        // Stipple bits are packed 32 per int. For sx = 37, that is int 1 of the row and bit offset
        // 5.
        int srcOff = sy * sstride + (sx >> 5);
        int srcBitOff = sx & 0x1f;

        // for performance, check the easy case first
        if (sstride == dstride && dstride == w) {
            pixelIterator.iterate(dstOff, src, srcOff, srcBitOff, w * h);
        } else {
            while (h-- > 0) {
                pixelIterator.iterate(dstOff, src, srcOff, srcBitOff, w);
                dstOff += dstride;
                srcOff += sstride;
            }
        }
    }
}
