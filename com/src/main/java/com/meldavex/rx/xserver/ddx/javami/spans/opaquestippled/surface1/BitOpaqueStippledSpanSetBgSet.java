/*
 * Fills spans on a one-bit-per-pixel surface with an opaque stipple: set stipple bits get the GC's
 * foreground AND/XOR reduction, and clear bits get the background reduction. validate must run
 * before fillSpans. It caches the reductions, builds per-bit mask tables and takes the composite
 * clip. When nothing is cached yet, or the stipple or its origin changed, it also reloads the
 * stipple pixmap's size, surface and pattern origin. fillSpans locks both surfaces and replays
 * every span once per clip box through fillClippedSpans, which clips the span and grows a dirty
 * bounding box, and execute, which walks stipple bits word by word into destination bits. The
 * dirty box, cut to the clip, is reported to the destination before both surfaces are released.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface1;

import com.meldavex.rx.xserver.ddx.javami.BitOperationMasks;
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

public class BitOpaqueStippledSpanSetBgSet implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    private int[] srcRawStorage;
    private int reducedAnd;
    private int reducedXor;
    private int reducedBgAnd;
    private int reducedBgXor;
    /**
     * Offset from drawable to surface-buffer coordinates, refreshed by each fillSpans from
     * convertPointToSurface; execute adds it before indexing the destination, and the dirty bounds
     * are kept in these biased coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of pixels written during the current fillSpans, in surface coordinates with
     * exclusive right and bottom edges; dirtyX1 still at MAX_VALUE means nothing was drawn.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    /**
     * Tables indexed by a pixel's bit slot within its destination word (0 to 31); for each pixel,
     * execute ORs the AND entry with otherAndMask, ANDs the result into the word, then XORs in the
     * XOR entry.
     */
    private int[] reducedAndMask;
    private int[] reducedXorMask;
    private int[] reducedBgAndMask;
    private int[] reducedBgXorMask;
    private int[] otherAndMask;

    /**
     * Only the low bit of each reduction is used for a one-bit pixel, which WORDMASK extracts;
     * WORDSPERINT is the number of one-bit pixels held in one int.
     */
    private static final int WORDMASK = 1;
    private static final int WORDSPERINT = 32;

    /**
     * A change to any of these attributes makes validate reload the stipple and recompute the
     * pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin
    );

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // Reductions and the clip are refreshed on every validate, unlike the stipple data further
        // down, which is reloaded only on demand.
        reducedAnd = gc.getReducedAND();
        reducedXor = gc.getReducedXOR();
        reducedBgAnd = gc.getReducedBgAND();
        reducedBgXor = gc.getReducedBgXOR();

        compositeClip = gc.getBackedCompositeClip();

        // The foreground masks are shared tables picked by the reduction's low bit, so an even
        // reduction selects the all-zero table.
        reducedAndMask = (reducedAnd & WORDMASK) == 0 ?
                BitOperationMasks.ZERO_ARRAY :
                BitOperationMasks.SHIFTED_ONE_ARRAY;
        reducedXorMask = (reducedXor & WORDMASK) == 0 ?
                BitOperationMasks.ZERO_ARRAY :
                BitOperationMasks.SHIFTED_ONE_ARRAY;
        otherAndMask = BitOperationMasks.INVERSE_SHIFTED_ONE_ARRAY;

        // Background masks are built here: entry i holds the low bit at bit 31 - i, so pixel 0 of
        // a word is its high-order bit; with reducedBgXor odd, entry 3 is 1 << 28 and entry 31 is
        // 1.
        reducedBgAndMask = new int[WORDSPERINT];
        reducedBgXorMask = new int[WORDSPERINT];
        for(int i = 0; i < WORDSPERINT; i++) {
            reducedBgAndMask[i] = (reducedBgAnd & WORDMASK) << (WORDSPERINT - 1) - i;
            reducedBgXorMask[i] = (reducedBgXor & WORDMASK) << (WORDSPERINT - 1) - i;
        }

        // When the stipple is reloaded, replicatedSrc is cleared so that fillSpans cannot read a
        // copy of an older stipple; when it is not reloaded, the earlier source, size and origin
        // stay.
        if( surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Shifting the GC's stipple origin by where the drawable's (0,0) lands on its surface
            // keeps the pattern aligned with the biased coordinates that execute uses.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    // The drawing point of the source of the op should be ((0,0) - (tile origin)) exactly, but we want to use drawable-relative
    // point, so we need to translate it back by the offset created by surfaces
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);

        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try{
            // The source is locked before the destination; the finally block releases both.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStride() >> 2; /* stride is in 4-byte ints, not pixels */
            // A non-null replicatedSrc replaces the pixmap's storage and brings its own stride,
            // counted in ints.
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            if( replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            // execute builds a bit index from dstride, so here it counts one-bit pixels per row.
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Any drawn span replaces these sentinels, so an unchanged dirtyX1 later means no
            // pixel was touched.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Every span is replayed once per clip box; rewind is needed because the pass for the
            // previous box left the iterator exhausted.
            for( Box clipBox: compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, clipBox);
            }

            // The bounding box can cover pixels that lie between clip boxes, so it is intersected
            // with the clip in surface coordinates before being marked dirty.
            if( dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Keeps spans with Y1 <= row < Y2 and trims their columns to [X1, X2); for example, a span at
     * x 10 with width 20, in a box with X1 15 and X2 25, becomes x 15 with width 10.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();

            if( row >= box.getY1() && row < box.getY2() ) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();

                if( lastCol >= box.getX1() && x < box.getX2() ) {
                    if( x < box.getX1() ) {
                        x = box.getX1();
                    }
                    if( lastCol > box.getX2() ) {
                        lastCol = box.getX2();
                    }

                    // Dirty bounds grow in biased coordinates with exclusive right and bottom
                    // edges, hence row + 1 for dirtyY2.
                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if( dirtyX1 > biasCol ) {
                        dirtyX1 = biasCol;
                    }
                    if( dirtyX2 < biasLastCol ) {
                        dirtyX2 = biasLastCol;
                    }
                    if( dirtyY1 > biasRow ) {
                        dirtyY1 = biasRow;
                    }
                    if( dirtyY2 <= biasRow) {
                        dirtyY2 = biasRow + 1;
                    }

                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    protected IHasSurface surfaceSrc;
    protected ISurfaceBuffer src;
    protected int sw;
    protected int sh;

    protected Point patOriginInSrc;

    /**
     * sstride counts ints per source row, and dstride counts destination pixels per row.
     */
    protected int sstride;
    protected int dstride;

    protected int[] replicatedSrc;
    protected int replicatedStride;

    static final int CHUNK_SIZE = 32;
    /**
     * Mask of the first pixel in a source word; stipple bits are consumed from bit 31 downward.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * Paints a clipped span of width pixels starting at drawable (x, y), repeating the stipple
     * across it; each outer pass runs from the current stipple column to the stipple's right edge
     * or the span's end, whichever comes first.
     */
    public void execute(int x, int y, int width) {
        // convert to buffer-relative coordinates of destination
        x += xBias;
        y += yBias;

        // The source row stays fixed for the whole span; only the column is recomputed on each
        // pass.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // copyWidth assumes xOriginInSrc is below sw; for example, with sw 40, column 37 and
            // width 10, the first pass paints 3 pixels, and the next pass uses the column that
            // computeOffset gives for the advanced x.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            // pdst is a bit index into the destination (word pdst >> 5, slot pdst & 31); srcOff is
            // the int holding the stipple column and srcBitOff is its bit, so column 37 gives int
            // 1 of the row and offset 5.
            int pdst = y * dstride + x;
            int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1F;

            int width1 = copyWidth;

            // Leading partial word: the mask starts at 1 << (31 - srcBitOff) and the loop stops at
            // bit 0 or when width1 runs out; offset 5 starts at bit 26, covering at most 27
            // pixels.
            if( srcBitOff > 0 ) {
                int srcWord = srcRawStorage[srcOff++];
                for(int i = (1 << 31 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if( (srcWord & i) != 0 ) {
                        int dindex = pdst >> 5;
                        int bindex = pdst & 0x1F;
                        // Set stipple bits take the foreground masks and clear bits take the
                        // background masks, both at the same destination bit slot.
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
                    } else {
                        int dindex = pdst >> 5;
                        int bindex = pdst & 0x1F;
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedBgAndMask[bindex] | otherAndMask[bindex])) ^ reducedBgXorMask[bindex];
                    }
                    pdst++;
                }
            }

            // Whole source words, each supplying 32 pixels read from bit 31 down.
            while(width1 >= WORDSPERINT) {
                width1-=WORDSPERINT;
                int srcWord = srcRawStorage[srcOff++];
                for(int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if( (srcWord & i) != 0 ) {
                        int dindex = pdst >> 5;
                        int bindex = pdst & 0x1F;
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
                    } else {
                        int dindex = pdst >> 5;
                        int bindex = pdst & 0x1F;
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedBgAndMask[bindex] | otherAndMask[bindex])) ^ reducedBgXorMask[bindex];
                    }
                    pdst++;
                }
            }

            if( width1 > 0 ) {
                // Trailing bits: the loop stops when i reaches 1 << (31 - width1), so exactly
                // width1 high-order bits are used; width1 3 reads bits 31, 30 and 29.
                int lastChunkMask = 1 << WORDSPERINT - width1 - 1;
                int srcWord = srcRawStorage[srcOff];
                for(int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if( (srcWord & i) != 0 ) {
                        int dindex = pdst >> 5;
                        int bindex = pdst & 0x1F;
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
                    } else {
                        int dindex = pdst >> 5;
                        int bindex = pdst & 0x1F;
                        dstRawStorage[dindex] = (dstRawStorage[dindex] & (reducedBgAndMask[bindex] | otherAndMask[bindex])) ^ reducedBgXorMask[bindex];
                    }
                    pdst++;
                }
            }

            // Move past the painted pixels; the next pass recomputes the stipple column for the
            // new x.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
