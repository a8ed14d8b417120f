/*
 * Fills spans on a one-byte-per-pixel surface with an opaque stipple: each covered pixel is XOR-ed
 * with the foreground value where its stipple bit is set and with the background value where it is
 * clear. validate caches the reduced XOR values and the composite clip. When the stipple or its
 * origin has changed, it also caches the stipple size, the source drawable and the origin in
 * surface coordinates. fillSpans depends on that state. It acquires both surfaces, walks the span
 * list once per clip box, and hands each clipped piece to execute. It then marks the touched
 * bounding box dirty, cut to the clip, and releases both surfaces.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface8;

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

public class ByteOpaqueStippledSpanXorBgXor implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;
    private int[] srcRawStorage;
    private byte reducedXor;
    private byte reducedBgXor;
    /**
     * Drawable-to-surface offset, set on each fillSpans call; execute adds it itself, so it is
     * given drawable coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates, exclusive on the high side and reset
     * at the start of each fillSpans.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
            EnumSet.of(GCChangeAttributes.GCStipple,
                    GCChangeAttributes.GCTileStipXOrigin,
                    GCChangeAttributes.GCTileStipYOrigin);


    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (byte) gc.getReducedXOR();
        reducedBgXor = (byte) gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();

        // Stipple state is re-read on first use or when the stipple pixmap or its origin changed;
        // clearing replicatedSrc makes fillSpans read the pixmap's own storage again.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            // The origin is moved into surface coordinates so execute can use it with already
            // biased x and y.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /**
     * Converting an empty rectangle at the drawable origin yields the drawable's position on its
     * surface.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Shifted right by two so rows can be stepped through the int source array; a
            // replicated source supplies its own stride instead.
            sstride = src.getStride() >> 2;
            
            srcRawStorage = replicatedSrc == null ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            // With one byte per pixel, the row stride in pixels is also the row stride in the byte
            // array.
            dstride = dstPixelStride;
            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            // MAX/MIN sentinels mean nothing has been drawn yet; the dirty region is posted only
            // if some span moved them.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box : compositeClip) {
                // Every clip box needs the whole span list again, so the iterator is rewound
                // before each box.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can span gaps between clip boxes, so it is cut back to the clip
                // before being marked dirty.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Released in finally so an exception while drawing does not leave either surface
            // held.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            // A span is kept only if its row is inside the box and is clipped to the box's X1..X2
            // range, e.g. x=5 width 10 against 8..12 becomes x=8, width 4.
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1())
                        x = box.getX1();
                    if (lastCol > box.getX2())
                        lastCol = box.getX2();

                    // Dirty bounds use surface coordinates, while execute is passed drawable
                    // coordinates and biases them itself.
                    int biasRow = row + yBias;

                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // dirtyY2 is exclusive, hence row plus one.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    ///////////////// Stippling Code ////////////////
    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    protected Point patOriginInSrc;
    /**
     * When set, used as the source storage in place of the pixmap buffer, with replicatedStride as
     * its row length in ints.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * Draws one row of width pixels from drawable point (x, y), reading stipple bits high bit
     * first from 32-bit words; each outer pass runs up to the stipple's right edge, then
     * recomputes the source column.
     */
    public void execute(int x, int y, int width) {
        int pdst, yOriginInSrc;
        int width1;
        int index, bit, srcWord, maskBit;

        x += xBias;
        y += yBias;

        yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // With sw=16, xOriginInSrc=10 and width 20, the first pass covers 6 pixels and the
            // next pass restarts at the column computed for x+6.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            pdst = y * dstride + x;
            // Word holding the starting column; bit is that column's position counted from the
            // word's high end.
            index = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            bit = xOriginInSrc & 31;
            width1 = copyWidth;

            // Leading partial word: the mask starts at 1<<(31-bit), so bit 5 covers 27 pixels
            // (bits 26 down to 0) unless width runs out first.
            if (bit > 0) {
                srcWord = srcRawStorage[index++];
                for (maskBit = (1 << (31 - bit)); maskBit != 0 && width1 > 0; maskBit >>>= 1) {
                    width1--;
                    if ((srcWord & maskBit) != 0) dstRawStorage[pdst] ^= reducedXor;
                    else dstRawStorage[pdst] ^= reducedBgXor;
                    pdst++;
                }
            }
            // Whole 32-pixel words; the mask moves down from the high bit and reaches zero after
            // 32 steps.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                srcWord = srcRawStorage[index++];
                for (maskBit = HIGH_ORDER_BIT; maskBit != 0; maskBit >>>= 1) {
                    if ((srcWord & maskBit) != 0) dstRawStorage[pdst] ^= reducedXor;
                    else dstRawStorage[pdst] ^= reducedBgXor;
                    pdst++;
                }
            }
            if (width1 > 0) {
                // Tail of width1 pixels: the loop stops at bit 31-width1, e.g. width1=3 stops at
                // 1<<28 after bits 31, 30 and 29.
                int lastChunkMask = 1 << (CHUNK_SIZE - width1 - 1);
                srcWord = srcRawStorage[index];
                for (maskBit = HIGH_ORDER_BIT; maskBit != lastChunkMask; maskBit >>>= 1) {
                    if ((srcWord & maskBit) != 0) dstRawStorage[pdst] ^= reducedXor;
                    else dstRawStorage[pdst] ^= reducedBgXor;
                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
