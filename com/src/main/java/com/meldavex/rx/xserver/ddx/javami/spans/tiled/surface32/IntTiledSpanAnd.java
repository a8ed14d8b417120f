/*
 * Fills spans with a 32-bit tile, ANDing each tile pixel into the destination pixel already there.
 * validate must run before fillSpans, because it caches the composite clip, the tile pixmap's size
 * and surface, and the tile origin shifted into surface coordinates. fillSpans holds both surfaces
 * while, for every clip box, it rewinds the span iterator and passes each span through
 * fillClippedSpans. fillClippedSpans clamps the span to the box, widens a running dirty bounding
 * box and hands the clamped span to execute. When all boxes are done, the dirty box, cut to the
 * clip, is reported to the destination.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32;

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

public class IntTiledSpanAnd implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;

    private int[] dstRawStorage;
    private int[] srcRawStorage;
    /**
     * Surface coordinates of the drawable's origin, added to drawable coordinates to reach surface
     * coordinates; reset on each fillSpans.
     */
    private int xBias, yBias;
    /**
     * Bounding box of every pixel written during one fillSpans, in surface coordinates, with X2
     * and Y2 exclusive.
     */
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
    private Region compositeClip;
    /**
     * A change to any of these GC attributes makes validate reload the tile and recompute the
     * pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);
    private ISurfaceBuffer src;
    private int sstride;
    private int dstride;
    private IHasSurface surfaceSrc;
    private int sw;
    private int sh;
    /**
     * Tile origin expressed in destination surface coordinates, the point execute measures tile
     * offsets from.
     */
    private Point patOriginInSrc;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The clip is refreshed on each validate, while the tile fields below are kept until a
        // tile attribute changes.
        compositeClip = gc.getBackedCompositeClip();

        // surfaceSrc is null on the first validate, so the tile is loaded then even if
        // stateChanges holds no tile attribute.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getTilePixmap();
            assert(pixmap != null);

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            /*
            Surfaces can be larger than drawable borders, but this can affect the location of correct pixels
             */
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Example: tile origin (3, 4) on a drawable whose origin sits at (100, 50) in its
            // surface gives (103, 54).
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y
            );

        }

    }

    /**
     * An empty rectangle at the drawable's (0, 0) is converted to surface space; its corner is the
     * drawable's offset within the surface.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(
                new XRectangle(0, 0, 0, 0),
                gc
        );
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {

            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            // Both raw arrays are treated as one int per pixel, which is how execute indexes them.
            srcRawStorage = (int[]) src.getRawStorage();

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;


            // Sentinels that the first drawn span overwrites; dirtyX1 still at MAX_VALUE
            // afterwards means nothing was drawn.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box : compositeClip) {
                // Each clip box walks the whole span list again, so the iterator must be rewound
                // before each pass.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                        new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2)
                );

                // Trimming the bounding box to the clip keeps gaps between clip boxes from being
                // marked dirty.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));

                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }


    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row < box.getY1() || row >= box.getY2()) {
                   // Clipped out vertically
                spanIterator.advanceToNextSpan();
                continue;
            }
            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            if (lastCol < box.getX1() || x >= box.getX2()) {
                // Clipped out horizontally
                spanIterator.advanceToNextSpan();
                continue;
            }
            // Example: a span at x=5, width 20, against a box from X1=10 to X2=18 becomes x=10,
            // lastCol=18, width 8.
            if (x < box.getX1()) {
                x = box.getX1();
            }
            if (lastCol > box.getX2()) {
                lastCol = box.getX2();
            }

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if (dirtyX1 > biasCol) {
                dirtyX1 = biasCol;
            }
            if (dirtyX2 < biasLastCol) {
                dirtyX2 = biasLastCol;
            }
            if (dirtyY1 > biasRow) {
                dirtyY1 = biasRow;
            }
            // Y2 is exclusive, so a span on surface row 15 raises it to at least 16.
            if (dirtyY2 <= biasRow) {
                dirtyY2 = biasRow + 1;
            }

            int width = lastCol - x;

            //Do Span
            execute(x, row, width);

            spanIterator.advanceToNextSpan();

        }

    }

    /*
        Fills one span of 32 bit pixels by repeating the tile's scanline across it,
        one tile-wide chunk at a time, combining each pixel with the destination.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;

        // get the source scanline matching this row of the destination
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        /* copy width pixels */
        while (width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // A chunk stops at the tile's right edge. Example: width 10, tile width 8, offset 5
            // copies 3 pixels and leaves 7 for the next pass.
            final int copyWidth = Math.min(width, sw - xOriginInSrc);


            int pdst = (y * dstride + x); //TODO Optimize
            int psrc = yOriginInSrc * sstride + xOriginInSrc;
            for (int width1 = copyWidth; width1 > 0; width1 -= 1, pdst += 1, psrc += 1) {
                // AND keeps a destination bit only where the tile bit is also set.
                dstRawStorage[pdst] &= srcRawStorage[psrc];
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
