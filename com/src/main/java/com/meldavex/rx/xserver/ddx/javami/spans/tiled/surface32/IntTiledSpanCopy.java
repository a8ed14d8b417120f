/*
 * Fills spans of a 32-bit-per-pixel drawable with the GC's tile pixmap, copying tile pixels
 * straight into the destination int array. validate caches the clip, tile size, tile surface and
 * pattern origin, and clears the replicated flag whenever the tile or its origin changes.
 * fillSpans then rebuilds a horizontally widened copy of the tile before drawing. Spans are
 * replayed once per clip box through fillClippedSpans, and execute copies each clipped span out of
 * the widened tile with System.arraycopy. Written pixels are gathered into a bounding box that is
 * reported as a dirty region.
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

public class IntTiledSpanCopy implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int dstRawStorage[];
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
     * A change to any of these GC attributes makes validate reload the tile and mark the widened
     * copy stale.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    private ISurfaceBuffer src;
    private int sstride;
    private int dstride;

    private IHasSurface surfaceSrc;
    private int sw;
    private int sh;
    private Point patOriginInSrc;

    /**
     * False until replicateTile has built colorizedSource for the current tile; validate resets it
     * so the next fillSpans rebuilds the copy after a tile or origin change.
     */
    private boolean replicated;

    private static final int REPLICATE = 512;
    /**
     * Widened tile of sh rows, each colorizedWidth pixels long, with row h starting at
     * h*colorizedWidth.
     */
    private int[] colorizedSource;
      private int colorizedWidth;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        compositeClip = gc.getBackedCompositeClip();
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicated = false;
            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /* Replicate the tile horizontally to at least REPLICATE pixels so that
    *  spans can be filled with a few array copies */
    private void replicateTile() {
        try {
            surfaceSrc.acquireDrawingSurface();
            ISurfaceBuffer surface = surfaceSrc.getBuffer();

            // Ceiling of REPLICATE / sw: a tile 100 wide needs 5 + 1 = 6 copies, giving
            // colorizedWidth 600, while a tile 64 wide needs exactly 8, giving 512.
            int replicateX = REPLICATE / sw + ((REPLICATE % sw != 0)? 1 : 0);
            this.colorizedWidth = sw * replicateX;

            colorizedSource = new int[colorizedWidth * sh];

            sstride = surface.getStorageStride();

            for (int h = 0; h < sh; h++) {
                int rowOffset = h*colorizedWidth;
                //Do the copy 1st pixel by pixel, then do array copy for the remainder
                for (int w = 0; w < sw; w++) {
                    // Tile rows are read through the buffer using its storage stride, which may be
                    // larger than the tile width.
                    colorizedSource[rowOffset + w] = surface.get(h*sstride + w);
                }
                for (int w = sw; w < colorizedWidth; w += sw) {
                      // Each step copies the first tile-width block of the row to the next
                      // multiple of sw until the widened row is full.
                      System.arraycopy(colorizedSource, rowOffset, colorizedSource, rowOffset + w, sw);
                 }
            }
            replicated = true;
        }
        finally {
            surfaceSrc.releaseDrawingSurface();
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {

        // The widened tile is built lazily here, after validate has set the tile size and surface
        // that replicateTile needs.
        if (!replicated) {
            replicateTile();
        }


        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();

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
            // Sentinels mark an empty dirty box, so no region is reported if nothing survives
            // clipping.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box is tested against the whole span list, so the iterator is rewound
            // before each box.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so it is cut back to the
                // clip in surface coordinates before being marked dirty.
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
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // Clamps the span to the box: x=5 with width 10 (lastCol 15) in a box with X1=8
                // and X2=12 becomes x=8, lastCol=12, width 4.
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
                    // Y2 is exclusive, so a written row r raises it to r+1.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;
                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int width) {

        x += xBias;
        y += yBias;

        // Because colorizedWidth is a whole multiple of sw, an offset taken within the widened row
        // lands on the same tile column as one taken within a single tile.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, colorizedWidth);
        // A span stays on one row, so the destination index only advances linearly from here.
        int dstOff  = y*dstride + x;

        while(width > 0) {
            // Copies up to the end of the widened row and then wraps to its start: with
            // colorizedWidth 600, offset 550 and width 100, pixels 550..599 are copied first, then
            // 0..49.
            int copyWidth = Math.min(width, colorizedWidth - xOriginInSrc);
            System.arraycopy(colorizedSource, yOriginInSrc*colorizedWidth + xOriginInSrc, dstRawStorage, dstOff, copyWidth);
            dstOff += copyWidth;
            width -= copyWidth;
            xOriginInSrc = 0;
        }
    }

}
