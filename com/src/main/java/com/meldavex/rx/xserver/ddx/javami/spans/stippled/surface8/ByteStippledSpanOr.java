/*
 * Fills spans on a one-byte-per-pixel surface through a one-bit stipple. It ORs the GC's reduced
 * XOR byte into every pixel whose stipple bit is set, so destination bits already set are kept and
 * unset stipple bits leave pixels untouched. validate must run before fillSpans to cache the clip,
 * the fill byte and the stipple with its surface-space origin. fillSpans locks both surfaces,
 * clips each span per clip box, draws the pieces through execute and marks the touched area dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8;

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

public class ByteStippledSpanOr implements IGCOpsFillSpans {

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);
    // per gc
    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    /**
     * Stipple origin in surface coordinates: the GC's tile-stipple origin plus the surface
     * position of the drawable's origin, so execute can compare it with biased surface coordinates
     * directly.
     */
    protected java.awt.Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;

    // static members
    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x8000_0000;

    // For each operation
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private byte[] dstRawStorage;
    private int[] srcRawStorage;
    private int dstPixelStride;
    private byte reducedXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        this.reducedXor = (byte) gc.getReducedXOR();
        this.compositeClip = gc.getBackedCompositeClip();

        // The clip and fill byte are refreshed on every validate; the stipple is reloaded only on
        // first use or when the stipple or its origin changes.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            this.replicatedSrc = null;                    // Reset analysis state access to delegated pixmap.

            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            this.sw = pixmap.getWidth();
            this.sh = pixmap.getHeight();
            this.surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            this.patOriginInSrc = new java.awt.Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /**
     * Converts an empty rectangle at the drawable's origin to surface space; its corner is where
     * drawable coordinate (0,0) lands on the surface.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        this.surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();
            this.src = surfaceSrc.getBuffer();
            this.sstride = this.src.getStride() >> 2;
            srcRawStorage = (replicatedSrc == null) ? (int[]) this.src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            this.surfaceBuffer = surfaceOwner.getBuffer();
            this.dstPixelStride = surfaceBuffer.getPixelStride();
            // The destination has one byte per pixel, so the row stride in pixels is also the
            // index step per row into the byte array.
            this.dstride = this.dstPixelStride;
            this.dstRawStorage = (byte[]) this.surfaceBuffer.getRawStorage();
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box : compositeClip) {
                // Each clip box needs the full span list, and fillClippedSpans leaves the iterator
                // exhausted.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Runs even when drawing throws, so neither surface stays acquired.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {

            // Skip spans outside the clip box
            int row = spanIterator.getY();
            if ((row < box.getY1()) || (row >= box.getY2())) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            if ((lastCol < box.getX1()) || (x >= box.getX2())) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // Fix col1,col2 to be within clip
            if (x < box.getX1()) x = box.getX1();
            if (lastCol > box.getX2()) lastCol = box.getX2();

            // Remember dirty area
            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;
            if (dirtyX1 > biasCol) dirtyX1 = biasCol;
            if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
            if (dirtyY1 > biasRow) dirtyY1 = biasRow;
            // Y2 is exclusive, so a span on row r extends it to r + 1.
            if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

            int width = lastCol - x;
            execute(x, row, width);
            spanIterator.advanceToNextSpan();
        }
    }


    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        // Stipple row for this span, from GC.computeOffset with the surface row, the origin row
        // and the stipple height; it stays fixed for the whole span.
        int yOriginInSrc = GC.computeOffset(y, this.patOriginInSrc.y, sh);

        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, this.patOriginInSrc.x, sw);
            // Limits the piece to the end of the current stipple row. With sw 16, a start column
            // of 12 and width 20, this piece draws 4 pixels and the loop continues with 16.
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst;

            // Recomputed from x for every piece, so the tail branch can leave pdst unadvanced when
            // its word is zero.
            pdst = y * dstride + x; // Pointer to pixel in DST

            int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5); // Word aligned
            int srcBitOff = xOriginInSrc & 0x1F; // Offset within bitmask chunk

            int width1 = copyWidth;
            if (srcBitOff > 0) {
                // Not word aligned, so first draw the few remaining bits of first chunk
                int srcWord = srcRawStorage[srcOff++];
                if (srcWord == 0) {
                    // Quick skip to end of chunk
                    int skip = CHUNK_SIZE - srcBitOff;
                    pdst += skip;
                    width1 -= skip;
                } else {
                    // Starts at bit srcBitOff and stops when the mask shifts out of the word or
                    // the piece is used up.
                    for (int i = HIGH_ORDER_BIT >>> srcBitOff; (i != 0) && (width1 > 0); i >>>= 1, width1--) {
                        // OR keeps bits the destination already has, so drawing the same span
                        // twice gives the same result as drawing it once.
                        if ((srcWord & i) != 0) dstRawStorage[pdst] |= reducedXor;
                        pdst++;
                    }
                }
            }
            // Whole words cover exactly 32 pixels each, so no width check is needed inside.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                if (srcWord == 0) {
                    // Quick skip to end of chunk
                    pdst += CHUNK_SIZE;
                } else {
                    for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                        if ((srcWord & i) != 0) dstRawStorage[pdst] |= reducedXor;
                        pdst++;
                    }
                }
            }
            if (width1 > 0) {
                int lastChunkMask = HIGH_ORDER_BIT >>> width1;
                int srcWord = srcRawStorage[srcOff];
                if (srcWord != 0) {
                    for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                        if ((srcWord & i) != 0) dstRawStorage[pdst] |= reducedXor;
                        pdst++;
                    }
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }


}
