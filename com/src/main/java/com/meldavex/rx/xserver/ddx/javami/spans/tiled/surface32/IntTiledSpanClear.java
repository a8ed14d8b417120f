/*
 * Fills spans of a 32-bit-per-pixel drawable by setting every covered pixel to zero, walking each
 * span in pieces that follow the repeat of the GC's tile pixmap. validate caches the composite
 * clip, tile size, tile surface and pattern origin, and must run before fillSpans, which reads
 * them. fillSpans locks the tile and destination surfaces and replays the span list once per clip
 * box through fillClippedSpans, which hands each clipped span to execute. The bounding box of the
 * written pixels is kept in surface coordinates and reported as a dirty region at the end.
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

public class IntTiledSpanClear implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int dstRawStorage[];
    private int srcRawStorage[];
    private int xBias;
    private int yBias;
    /**
     * Bounding box of the pixels written during one fillSpans call, in surface coordinates; X2 and
     * Y2 are exclusive.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    /**
     * A change to any of these GC attributes makes validate reload the tile size, tile surface and
     * pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    private ISurfaceBuffer src;
    private int sstride;
    private int dstride;

    private IHasSurface surfaceSrc;
    private int sw;
    private int sh;
    private Point patOriginInSrc;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The clip is refreshed on every validate. Tile size, surface and origin are refreshed
        // only when no tile is cached yet or the tile or tile/stipple origin changed.
        compositeClip = gc.getBackedCompositeClip();
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            // The pattern origin is shifted by the offset that maps drawable (0,0) onto the
            // surface, so execute can compare it directly with surface coordinates.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /**
     * Passes an empty rectangle at drawable (0,0) through the GC's drawable to obtain the
     * drawable's offset on its backing surface.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        // The finally block releases both surfaces even if the fill throws, so the acquires made
        // here are balanced.
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            srcRawStorage = (int[]) src.getRawStorage();

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            // Offset from drawable coordinates to destination buffer coordinates; execute and the
            // dirty box both add it.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            // Sentinels mark an empty dirty box: if no span survives clipping, dirtyX1 stays
            // MAX_VALUE and no region is reported.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box is tested against the whole span list, so the iterator is rewound
            // first; a span crossing several boxes is written once per box piece.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so it is cut back to the
                // clip, converted to surface coordinates, before being marked dirty.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while(spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            // Rows outside the box's half-open range [Y1, Y2) are skipped.
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // Clamps the span to the box: a span at x=5 with width 10 (lastCol 15) in a box
                // with X1=8 and X2=12 becomes x=8, lastCol=12, width 4.
                if ((lastCol >= box.getX1()) && (x < box.getX2())) {
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }
                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;
                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // Y2 is exclusive, so a written row r raises it to r+1; rows 10 and 12 with
                    // yBias 5 give dirtyY1 15 and dirtyY2 18.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;
                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Receives drawable coordinates and a width already clipped to one box, and converts them to
     * surface coordinates first.
     */
    public void execute(int x, int y, int width) {

        x += xBias;
        y += yBias;

        // The tile row depends only on y, so it is computed once for the whole span.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while(width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each pass stops at the tile's right edge: with sw 8 and a tile column of 6, at most
            // 2 pixels are handled before x moves into the next repeat.
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst  = y*dstride + x;
            int psrc = yOriginInSrc*sstride + xOriginInSrc;
            int width1 = copyWidth;

            while(width1 > 0) {
                // Every destination pixel in the piece is set to 0, whatever the tile holds.
                dstRawStorage[pdst] = 0;
                width1--;
                pdst++;
                psrc++;
            }
            width -= copyWidth;
            x += copyWidth;
        }
    }

}
