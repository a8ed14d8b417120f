/*
 * Fills clipped spans by combining a tile pattern with the destination, storing the NAND of the
 * tile byte and the existing byte in each one-byte pixel. validate caches the composite clip and,
 * when needed, the tile pixmap's surface, size and surface-space origin; fillSpans needs that
 * state in place. fillSpans locks the tile and destination surfaces, walks the span list once per
 * clip box, and hands each clipped span to execute. execute copies the tile in pieces that stop at
 * its right edge, while fillClippedSpans grows a bounding box that becomes the dirty region.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8;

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

public class ByteTiledSpanNand implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;
    private byte[] srcRawStorage;
    /**
     * Amount added to drawable coordinates to reach the destination surface's coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Accumulated surface-space bounds of the bytes written; X2 and Y2 are exclusive, and
     * MAX_VALUE in dirtyX1 means nothing was drawn.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    /**
     * Attributes whose change invalidates the cached tile surface, size and origin.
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
     * Anchor of the tile pattern in surface coordinates, used by execute to find the tile column
     * and row.
     */
    private Point patOriginInSrc;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The clip is refreshed on every call. The tile geometry is rebuilt only on the first call
        // or when a tile or tile-origin attribute changes.
        compositeClip = gc.getBackedCompositeClip();

        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            // The drawable's surface position comes from converting an empty rectangle at 0,0; it
            // shifts the GC tile origin onto the surface.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y +
                    patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);

        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            // Locks the tile first, then the destination; both are released in finally, so a
            // failing draw still unlocks them.
            surfaceSrc.acquireDrawingSurface();

            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            srcRawStorage = (byte[])src.getRawStorage();

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            // The destination is indexed with its pixel stride and the tile with its storage
            // stride, both at one byte per pixel.
            dstride = dstPixelStride;
            dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Starting values chosen so the first drawn span sets every bound.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box restarts the span iterator and draws only the parts of the spans that
            // fall inside that box.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // With no span drawn, the sentinel remains and no region is dirtied; otherwise the box
            // is intersected with the clip in surface space before it is reported.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1,
                        dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box)
    {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();

            // A span at x=10 with width 5 (lastCol 15) against a box spanning 0 to 12 is clipped
            // to lastCol=12 and drawn 2 wide; rows outside [Y1, Y2) are skipped.
            if ((row >= box.getY1()) && (row < box.getY2())) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                if ((lastCol >= box.getX1()) && (x < box.getX2())) {
                    if (x < box.getX1())
                        x = box.getX1();

                    if (lastCol > box.getX2())
                        lastCol = box.getX2();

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

                    // Stores the row after the lowest drawn row, so the bottom edge is exclusive.
                    if (dirtyY2 <= biasRow) {
                        dirtyY2 = biasRow + 1;
                    }

                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        // The tile row is fixed for the whole span, because a span covers one row.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // Walk the span in pieces that end at the right edge of the tile.
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // With sw = 16, offset 10 and width 20, the first piece copies 6 bytes and the loop
            // carries on with 14.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            int pdst = y * dstride + x;
            int psrc = yOriginInSrc * sstride + xOriginInSrc;

            for (int i = copyWidth; i > 0; i--) {
                // ~src | ~dst equals ~(src & dst); the bytes are promoted to int, and the cast
                // keeps the low eight bits.
                dstRawStorage[pdst] = (byte) (~srcRawStorage[psrc] | ~dstRawStorage[pdst]);

                pdst++;
                psrc++;
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
