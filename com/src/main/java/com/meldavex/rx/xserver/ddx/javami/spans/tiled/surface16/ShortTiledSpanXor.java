/*
 * Fills X spans on a 16-bit surface by XOR-ing each destination pixel with the matching pixel of a
 * repeating tile. validate records the composite clip and, when needed, the tile size, surface and
 * origin in surface coordinates. fillSpans locks both surfaces, rescans the span iterator once per
 * clip box, and sends each span trimmed to that box to execute. execute walks the span in runs
 * that wrap at the tile's width. The grown bounding box of written pixels is clipped and marked
 * dirty, and both surfaces are released in a finally block.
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

@SuppressWarnings({"Duplicates"})
public class ShortTiledSpanXor implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;

    private short[] dstRawStorage;
    private short[] srcRawStorage;

    // Drawable-to-surface offset, taken from the drawable origin's surface position at the start
    // of fillSpans.
    private int xBias;
    private int yBias;

    // Surface-space box around everything this fillSpans call writes, with exclusive X2 and Y2. It
    // starts from MAX/MIN sentinels so any real span replaces them.
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    // Changing the tile or either tile origin coordinate triggers a reload of the tile state.
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
                    GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    private ISurfaceBuffer src;

    private int sstride, dstride;

    private IHasSurface surfaceSrc;

    private int sw;
    private int sh;

    // Tile origin shifted into destination surface space, which is where execute's biased
    // coordinates live.
    private Point patOriginInSrc;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = -2147483648;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        {
            this.compositeClip = gc.getBackedCompositeClip();
        }

        // The tile is read on the first validate, with surfaceSrc still null, and afterwards only
        // when a tile attribute has changed.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            this.sw = pixmap.getWidth();
            this.sh = pixmap.getHeight();
            this.surfaceSrc = pixmap.getDDXDrawable();

            // Example: tile origin (-4, 6) with the drawable origin at (10, 10) in its surface
            // gives (6, 16).
            final Point patternShift = getDstOriginToSurfaceOffset(gc);
            this.patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Only the position of the converted zero rectangle matters: it is the drawable origin in
        // surface space.
        final XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            // Lock order is tile, then destination; finally unlocks destination, then tile. The
            // raw storage of both must be short[], otherwise the casts throw ClassCastException.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            srcRawStorage = (short[]) src.getRawStorage();

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            {
                dstride = dstPixelStride;
            }
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            //
            // Pre-compute offset stuff
            //
            {
                Point p = surfaceOwner.convertPointToSurface(new Point());
                xBias = p.x;
                yBias = p.y;
            }

            this.dirtyX1 = Integer.MAX_VALUE;
            this.dirtyY1 = Integer.MAX_VALUE;

            this.dirtyX2 = Integer.MIN_VALUE;
            this.dirtyY2 = Integer.MIN_VALUE;

            // Each clip box starts a fresh pass over all spans, so a span covering several boxes
            // is drawn once per box, each time only within that box.
            for (Box box : this.compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // No span hit any box if dirtyX1 is unchanged. The bounding box may include unclipped
            // gaps, so it is intersected with the clip first.
            if (this.dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory
                        .getInstance()
                        .createRegionWriter(new Box(this.dirtyX1, this.dirtyY1, this.dirtyX2, this.dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(this.compositeClip));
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
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // A span touching only at X1 passes here with zero width, so execute writes
                // nothing, but the dirty bounds are still updated.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    // Example: span x 0 width 50 (lastCol 50) in a box spanning x 20 to 30 becomes
                    // x 20 width 10.
                    if (x < box.getX1()) {
                        x = box.getX1();
                    }
                    if (lastCol > box.getX2()) {
                        lastCol = box.getX2();
                    }

                    final int biasRow = row + this.yBias;
                    final int biasCol = x + this.xBias;
                    final int biasLastCol = lastCol + this.xBias;
                    if (this.dirtyX1 > biasCol) {
                        this.dirtyX1 = biasCol;
                    }
                    if (this.dirtyX2 < biasLastCol) {
                        this.dirtyX2 = biasLastCol;
                    }
                    if (this.dirtyY1 > biasRow) {
                        this.dirtyY1 = biasRow;
                    }
                    // The bottom edge is exclusive, so row r raises it to r + 1.
                    if (this.dirtyY2 <= biasRow) {
                        this.dirtyY2 = biasRow + 1;
                    }

                    int width = lastCol - x;

                    // Do work
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    // Draws one span row in drawable coordinates and converts it to surface coordinates with the
    // biases set by fillSpans.
    public void execute(int x, int y, int width) {
        x += xBias; y += yBias;
        // A span lies on a single row, so one tile row serves the whole span.
        int yOriginInSrc = GC.computeOffset(y, this.patOriginInSrc.y, sh);

        while(width > 0) {
            int xOriginInSrc = GC.computeOffset(x, this.patOriginInSrc.x, sw);
            // Runs are cut at the tile's right edge. Example: sw 4, offset 1 and width 10 give
            // runs of 3, then whatever the next offset allows, until width reaches 0.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            int pdst = y * dstride + x;
            int psrc = yOriginInSrc * sstride + xOriginInSrc;

            int w = copyWidth;
            while(w > 0) {
                // The compound ^= narrows the int result back to short, so applying the same tile
                // at the same alignment twice restores the original pixels.
                dstRawStorage[pdst] ^= srcRawStorage[psrc];

                --w;
                ++pdst;
                ++psrc;
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
