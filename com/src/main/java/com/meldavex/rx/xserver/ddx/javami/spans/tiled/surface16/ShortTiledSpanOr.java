/*
 * Fills spans of a 16-bit destination surface with a repeating tile pixmap, ORing each tile pixel
 * into the existing pixel. validate always refreshes the cached composite clip. When first called,
 * or when the tile or its origin changes, it also records the tile size, its surface and its
 * origin in surface coordinates. fillSpans locks both surfaces and passes every span through
 * fillClippedSpans once per clip box. There each span is clamped, widens a dirty bounding box and
 * goes to execute, which writes tile-wide segments. surfaceSrc and patOriginInSrc exist only after
 * validate, so validate has to precede fillSpans.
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

public class ShortTiledSpanOr implements IGCOpsFillSpans {
    /**
     * Refreshed on every validate; fillSpans both draws inside its boxes and trims the reported
     * dirty box to it.
     */
    private Region compositeClip;

    /**
     * Any of these attribute changes makes validate reload the tile pixmap and its origin.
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
     * Tile origin plus the GC drawable's offset in its surface, so it matches the surface
     * coordinates execute works in.
     */
    private Point patOriginInSrc;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges) {
        compositeClip = gc.getBackedCompositeClip();

        // surfaceSrc is null only before the first tile load; otherwise the cached tile is kept
        // unless the tile or its origin changed.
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
     * Position of pDraw's origin in its surface; every span coordinate is shifted by it before
     * indexing dstRawStorage.
     */
    private int xBias;
    private int yBias;
    /**
     * Dirty bounds in surface coordinates with exclusive right and bottom edges, reset on each
     * fillSpans call.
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
            // Both arrays are cast to short[], which requires 16-bit pixel storage on both
            // surfaces.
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

            // Inverted sentinels: the first overlapping span replaces all four bounds, and an
            // untouched dirtyX1 means nothing was drawn.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Rewinding per box tests each span against each box, so a span that crosses several
            // boxes is written piecewise.
            for (final Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                // The bounding box may span gaps between clip boxes that received no pixels, hence
                // the intersection with the surface-space clip.
                final RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Releasing in finally frees both surfaces even if a write throws.
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            final int row = spanIterator.getY();

            // Rows run half-open: Y1 3 and Y2 5 accept rows 3 and 4 only.
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                // Clamp example: span x 2, width 6 gives [2, 8); a box with X1 4 and X2 7 reduces
                // it to [4, 7), width 3. A span ending exactly at X1 clamps to width 0 and draws
                // nothing.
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
                    // The exclusive bottom edge is one past the row, so row 12 makes dirtyY2 at
                    // least 13.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    final int width = lastCol - x;

                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

     /**
      * Accepts drawable coordinates and applies the bias itself. One tile row serves the whole
      * span, and the tile column is recomputed at every pass.
      */
     public void execute(int x, int y, int width) {
         x += xBias;
         y += yBias;

        // GC.computeOffset derives the tile row for this surface row from the tile origin and the
        // tile height sh.
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Limits each pass to the rest of the tile row. With sw 16, xOriginInSrc 10 and width
            // 20, the first pass copies 6 and the second starts at x + 6 with 14 left.
            final int copyWidth = Math.min(width, sw - xOriginInSrc);

            // Row-major indexing: dstride 800 puts surface pixel (4, 2) at 2 * 800 + 4 = 1604.
            int pdst = y * dstride + x;
            int psrc = yOriginInSrc * sstride + xOriginInSrc;

            int remaining = copyWidth;
            while (remaining > 0) {
                // The compound assignment narrows the int result back to short. Tile 0x00F0 ORed
                // into 0x0F00 gives 0x0FF0.
                dstRawStorage[pdst] |= srcRawStorage[psrc];
                remaining--;
                pdst++;
                psrc++;
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
