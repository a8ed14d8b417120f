/*
 * Fills spans with a repeating 16-bit tile, clearing in each destination pixel the bits that are
 * set in the matching tile pixel. Call validate before fillSpans: it caches the composite clip
 * and, on first use or when the tile or its origin changes, the tile's size, its surface and its
 * origin in surface coordinates. fillSpans locks the tile surface and then the destination
 * surface. For every clip box it rewinds the span iterator and sends each overlapping span,
 * clamped to the box, to execute, which applies the tile in chunks ending at the tile's right
 * edge. The bounding box of touched pixels, cut to the clip, is marked dirty before the locks are
 * dropped.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16;

import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanIterator;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsFillSpans;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.Enumerations;

import java.awt.Point;
import java.util.EnumSet;
import java.util.Set;

/**
 * 
 * Operation tiling AND
 * 
 * dest &= ~source; dest = ~source & dest;
 */
public class ShortTiledSpanAndInverted implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;

    private ISurfaceBuffer surfaceBuffer;

    private int dstPixelStride;

    private short[] dstRawStorage;

    private short[] srcRawStorage;

    /**
     * Drawable-to-surface offset for the destination. fillSpans sets it and execute and the dirty
     * tracking use it.
     */
    private int xBias;

    private int yBias;

    /**
     * Together with the other dirty fields, forms the surface-space bounding box of drawn spans
     * for one call, with right and bottom exclusive.
     */
    private int dirtyX1;

    private int dirtyX2;

    private int dirtyY1;

    private int dirtyY2;

    private Region compositeClip;

    /**
     * Attributes whose change forces validate to reload the tile and recompute the pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);

    // source
    private ISurfaceBuffer src;

    private int sstride; // stride measured in units

    // destination
    private int dstride; // stride measured in units

    private IHasSurface surfaceSrc;

    private int sw; // width in pixels

    private int sh; // height in pixels

    /**
     * Tile origin in destination surface coordinates, which execute compares with biased pixel
     * positions.
     */
    private Point patOriginInSrc;

    static final int CHUNK_SIZE = 32;

    static final int HIGH_ORDER_BIT = (int) (1L << (CHUNK_SIZE - 1));

    @Override
    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
        compositeClip = gc.getBackedCompositeClip();
        // The clip is taken on every call, but tile data is only reloaded on first use or after
        // the tile or its origin changes.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            final Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            final Point patternShift = getDstOriginToSurfaceOffset(gc);
            // For example, a GC tile origin of (2,6) and a drawable surface offset of (40,10) give
            // (42,16).
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(final GC gc) {
        // Converting a zero-sized rectangle at the origin gives the drawable's position in its
        // surface after GC translation.
        final XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(
                new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(final Drawable pDraw, final SpanIterator spanIterator,
            final boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // lock the source surface
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            // The cast fails with ClassCastException unless the tile surface stores 16-bit pixels.
            srcRawStorage = (short[]) src.getRawStorage();

            // lock the destination surface
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            final Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Sentinel values: the first drawn span overwrites them, and an unchanged dirtyX1
            // means no span met the clip.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (final Box box : compositeClip) {
                // Every box needs a full scan of the spans, so the iterator is reset before each
                // one.
                spanIterator.rewind();

                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                final RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                        new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box may include areas between spans, so it is intersected with the
                // clip in surface space before being marked dirty.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            // Release runs in the reverse order of locking and also happens if drawing throws.
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }

    }

    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            final int row = spanIterator.getY();
            // A span on a row outside this box draws nothing for this box; other boxes may cover
            // it.
            if (row < box.getY1() || row >= box.getY2()) {
            } else {

                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // Spans entirely left or right of the box are skipped; the rest are clamped to its
                // X range below.
                if (lastCol < box.getX1() || x >= box.getX2()) {
                } else {

                    // clamp the span to the clip box
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    final int biasRow = row + yBias;
                    final int biasCol = x + xBias;
                    final int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) {
                        dirtyX1 = biasCol;
                    }
                    if (dirtyX2 < biasLastCol) {
                        dirtyX2 = biasLastCol;
                    }
                    if (dirtyY1 > biasRow) {
                        dirtyY1 = biasRow;
                    }
                    // The bottom edge is exclusive: one span on row 7 with yBias 0 gives dirtyY1 7
                    // and dirtyY2 8.
                    if (dirtyY2 <= biasRow) {
                        dirtyY2 = biasRow + 1;
                    }

                    final int width = lastCol - x;
                    // Coordinates are still drawable-relative here; execute adds the bias.
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        // Computed once per span, since a span occupies a single row of the tile.
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // A chunk ends at the tile's right edge or the span's end. With sw 4, offset 1 and
            // width 6, the first chunk is 3 pixels, then x advances 3 and a new offset is found.
            final int copyWidth = Math.min(width, sw - xOriginInSrc);

            // Linear indexes are row times stride plus column, in raw array elements.
            int pdst = y * dstride + x;
            int psrc = yOriginInSrc * sstride + xOriginInSrc;

            for (int X = copyWidth; X > 0; X--) {
                // The complement is taken in int and narrowed back by the compound assignment. For
                // example, source 0x00FF and destination 0x0F0F leave 0x0F00.
                dstRawStorage[pdst] &= ~srcRawStorage[psrc];
                pdst++;
                psrc++;
            }
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
