/*
 * Fills spans of a 16-bit destination surface with a repeating tile pixmap, ORing the complement
 * of each tile pixel into the existing pixel. validate stores the composite clip every time. The
 * tile dimensions, tile surface and surface-space tile origin are reloaded only on first use or
 * when the tile or its origin changes. fillSpans locks the tile and destination surfaces and
 * replays the spans once per clip box through fillClippedSpans. That method clamps each span,
 * extends a dirty bounding box and hands the span to execute, which writes it in tile-width runs.
 * Calling fillSpans before any validate leaves surfaceSrc and patOriginInSrc unset.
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

public class ShortTiledSpanOrInverted implements IGCOpsFillSpans {
    /**
     * Reassigned on each validate; used both to draw box by box and to trim the dirty box before
     * it is reported.
     */
    private Region compositeClip;

    /**
     * Changing any of these attributes triggers a reload of the tile pixmap and its origin in
     * validate.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile,
            GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    private ISurfaceBuffer src;
    private int sstride;
    private int dstride;
    private IHasSurface surfaceSrc;
    private int sw;
    private int sh;

    /**
     * Tile origin moved by the GC drawable's surface offset, matching the biased coordinates that
     * execute indexes with.
     */
    private Point patOriginInSrc;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
        compositeClip = gc.getBackedCompositeClip();

        // Tile data is loaded on the first call, when surfaceSrc is null, and otherwise only after
        // a tile or origin change.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            final Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            final Point patternShift = getDstOriginToSurfaceOffset(gc);

            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    // Offset of the destination drawable's origin within its backing surface.
    private Point getDstOriginToSurfaceOffset(final GC gc) {
        final XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short dstRawStorage[];
    private short srcRawStorage[];

    /**
     * Origin of pDraw in its surface, added to span coordinates before they index dstRawStorage.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates, right and bottom edges exclusive,
     * restarted per fillSpans call.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    public void fillSpans(final Drawable pDraw, final SpanIterator spanIterator, final boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            // The short[] casts mean both the tile and the destination must store 16-bit pixels.
            srcRawStorage = (short[]) src.getRawStorage();

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            // Adjusting for the surface start point
            final Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Starting at the opposite extremes lets the first drawn span set every bound; dirtyX1
            // left at MAX_VALUE signals that nothing overlapped.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each box restarts the span walk, so spans are checked against every box and split
            // where they cross box edges.
            for (final Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                // Gaps between clip boxes can fall inside the bounding box without being drawn, so
                // the box is clipped to the surface-space clip first.
                final RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Both surfaces are unlocked in finally, even when drawing throws.
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            final int row = spanIterator.getY();

            // Half-open rows: Y1 0 and Y2 2 admit rows 0 and 1.
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                // Example: span x 1, width 9 covers [1, 10); box X1 3, X2 6 clamps it to [3, 6),
                // width 3. A span ending exactly at X1 clamps to width 0 and writes nothing.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }

                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    final int biasRow = row + yBias;

                    // Extend the [x1,x2) x [y1,y2) region to include this update.
                    // Do it here instead of in each drawing function, we have the info
                    // handy here anyway.
                    final int biasCol = x + xBias;
                    final int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // dirtyY2 is kept one past the lowest row, so row 0 sets it to at least 1.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    final int width = lastCol - x;

                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

     /**
      * x and y arrive in drawable coordinates and are biased here. The tile row is fixed per span,
      * while the tile column is found again at each pass.
      */
     public void execute(int x, int y, int width) {
         x += xBias;
         y += yBias;

        // GC.computeOffset picks the tile row for this surface row from the tile origin and tile
        // height sh.
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each pass ends at the tile's right edge. With sw 4, xOriginInSrc 1 and width 9, the
            // first pass copies 3 and the next starts at x + 3 with 6 left.
            final int copyWidth = Math.min(width, sw - xOriginInSrc);

            // Row-major position: dstride 1024 places surface pixel (7, 1) at 1 * 1024 + 7 = 1031.
            int pdst = y * dstride + x;
            int psrc = yOriginInSrc * sstride + xOriginInSrc;

            int remaining = copyWidth;
            while (remaining > 0) {
                // The tile pixel is complemented before the OR, and the compound assignment
                // narrows back to short. Tile 0x00F0 over 0x0F00 gives 0xFF0F.
                dstRawStorage[pdst] |= ~srcRawStorage[psrc];
                remaining--;
                pdst++;
                psrc++;
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
