package com.meldavex.rx.xserver.ddx.javami.graphics.polyfillrect;

import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.ITiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledFunc;
import com.meldavex.rx.xserver.ddx.javami.pixelops.tiled.TiledPixelIterator;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Implements <tt>PolyFillRect</tt> operation on devices using tile fill style.
 */
public class TiledFillRect extends BasePatternFill {
    /**
     * These are the GC attributes that change the tile or its origin. Any one of them requires the
     * pattern source to be rebuilt from the tile pixmap.
     */
    private static final Set<GCChangeAttributes> TILE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCTile,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin
    );

    @Nullable protected ISurfaceBuffer dstBuffer = null;    // the destination buffer of the currently processed GC
    @Nullable protected ISurfaceBuffer srcBuffer = null;    // the source buffer
    protected int sstride = 0;                              // the source pixel stride
    protected int dstride = 0;                              // the destination pixel stride
    @Nullable protected TiledFunc func = null;              // helper Func
    @Nullable protected ITiledPixelIterator pixelIterator = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The tile-dependent state is rebuilt only on the first validate or after a tile or origin
        // change.
        if (isNewObject() || Enumerations.containsAny(stateChanges, TILE_FILL_SET)) {
            baseValidate(gc.getTilePixmap());
        }
        // The destination-dependent part runs on every validate, whatever changed.
        baseValidateForCurrentDest(gc);

        // func and pixelIterator are replaced together, so the iterator always wraps the current
        // func.
        if (isNewObject() || TiledFunc.isAffected(stateChanges)) {
            func = TiledFunc.factory(gc);
            pixelIterator = TiledPixelIterator.factory(func);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(ISurfaceBuffer surface) {
        // The source surface is acquired before its buffer is read. Both strides are cached here
        // so patternFillRect does not query them per row. func must already exist from validate.
        surfaceSrc.acquireDrawingSurface();
        srcBuffer = surfaceSrc.getBuffer();
        dstBuffer = surface;
        sstride = srcBuffer.getPixelStride();
        dstride = dstBuffer.getPixelStride();
        func.setBuffers(dstBuffer, srcBuffer);
    }

    private boolean isNewObject() {
        return (func == null);
    }

    /**
     * Processes actual fill.
     * @param dx destination x origin
     * @param dy destination y origin
     * @param w rectangle width
     * @param h rectangle height
     * @param sx source x origin
     * @param sy source y origin
     */
    @Override
    protected void patternFillRect(int dx, int dy, int w, int h, int sx, int sy) {

        int srcOff = srcBuffer.getPixelIndexForPoint(sx, sy);
        int dstOff = dstBuffer.getPixelIndexForPoint(dx, dy);

        // A single run is valid only when both buffers share a stride that equals the width,
        // because then rows in both are contiguous. For example, stride 64, w 64 and h 4 give one
        // run of 256 pixels.
        if (sstride == dstride && dstride == w) {
            pixelIterator.iterate(dstOff, srcOff, w * h);
        } else {
            // h is consumed as a row counter, and each offset advances by its own buffer's stride.
            for (; h-- > 0;) {
                pixelIterator.iterate(dstOff, srcOff, w);
                dstOff += dstride;
                srcOff += sstride;
            }
        }
    }
}
