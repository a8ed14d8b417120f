/*
 * Fills spans on a 16-bit surface through a one-bit stipple, storing the GC's reduced XOR value
 * into each destination pixel under a set stipple bit; pixels under clear bits keep their
 * contents. validate refreshes the stored value and composite clip each time, and reloads the
 * stipple pixmap, its dimensions and the adjusted pattern origin only on the first call or after
 * the stipple or its origin changes, so it has to precede fillSpans. fillSpans locks source and
 * destination, clips the spans box by box, passes each clipped piece to execute, and reports the
 * bounding box of drawn pixels as dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface16;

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

public class ShortStippledSpanCopy implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    private int[] srcRawStorage;
    private short reducedXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * Any change to these attributes forces validate to fetch the stipple and recompute the
     * pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;

    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    protected Point patOriginInSrc;

    /**
     * A non-null replicatedSrc is read in place of the pixmap storage, stepping rows by
     * replicatedStride; reloading the stipple resets it to null.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (short) gc.getReducedXOR();
        compositeClip = gc.getBackedCompositeClip();
        // Stipple data is reloaded only here, while the reduced value and the clip are read again
        // on every validate.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            //
            // Note above you need to rotate the stipple origin based on the
            //  dst border pos:
            //
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Adding the drawable origin's surface position to the GC origin puts the pattern
            // origin in the same surface coordinates that execute uses.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                                       gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Translating a zero-size rectangle at 0,0 gives the drawable origin's offset inside the
        // surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {

            // Fetch source (stipple pixmap)
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The stipple stride is divided by four (shift by two) before it is used to index the
            // int[] rows.
            sstride = src.getStride() >> 2;
            srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }

            // Fetch destination
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
            // The surface position of the drawable's origin becomes the bias added to every span
            // coordinate.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Inverted extremes mean the first drawn span sets the bounds, and an unchanged
            // dirtyX1 afterwards shows nothing was drawn.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;
            // Each clip box needs a full pass over the spans, so the iterator is rewound before
            // each box.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // Intersecting with the surface-space clip keeps gaps between clip boxes out of
                // the dirty area.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        }
        finally {
            // The finally block releases both surfaces whether or not drawing succeeds.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while(spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // Clamping to the box keeps lastCol exclusive. Example: a span from 20 with width
                // 6 (lastCol 26) against a box from 0 to 24 becomes x=20, width 4.
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) x = box.getX1();
                    if (lastCol > box.getX2()) lastCol = box.getX2();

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
                    // One is added so dirtyY2 stays exclusive, one past the last drawn row.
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

    /**
     * Writes one clipped span given in drawable coordinates; it depends on the surfaces and bias
     * that fillSpans sets up.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        int pdst;
        int srcOff;
        int xOriginInSrc;
        // A span lies on one row, so the stipple row index is computed once.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while(width > 0) {
            xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            //
            // Bits: Bit endian from high order to low order!
            //
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            pdst = y * dstride + x;

            // Thirty-two stipple bits share each int: the column shifted right by five gives the
            // word and its low five bits give the bit. Example: column 70 is word 2, offset 6.
            srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);

            int srcBitOff = xOriginInSrc & 0x1f;
            int srcWord;
            int width1 = copyWidth;
            // An unaligned start first handles the remainder of its word; offset 6 starts the mask
            // at 1 << 25 and covers at most 26 pixels.
            if (srcBitOff > 0) {
                srcWord = srcRawStorage[srcOff++];
                if (srcWord == 0) {
                    // A zero word advances past all its remaining pixels at once, and a negative
                    // width1 afterwards leaves nothing for the following loops.
                    int skip = 32 - srcBitOff;
                    pdst += skip;
                    width1 -= skip;
                }
                else {
                    for(int i = 1 << (31 - srcBitOff); (i != 0) && (width1 > 0); i >>>= 1, width1--) {
                        if ((srcWord & i) != 0) {
                            // Each set bit stores the reduced value outright, whatever the pixel
                            // held before.
                            dstRawStorage[pdst] = reducedXor;
                        }
                        pdst++;
                    }
                }
            }
            // Full 32-bit words are processed in one step each, and an all-zero word is skipped
            // without a bit loop.
            while(width1 >= 32) {
                width1 -= 32;
                srcWord = srcRawStorage[srcOff++];
                if (srcWord == 0) {
                    pdst += 32;
                    continue;
                }
                for(int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = reducedXor;
                    }
                    pdst++;
                }
            }

            if (width1 > 0) {
                // The mask one bit below the last wanted bit ends the loop: width1 = 5 gives 1 <<
                // 26, so bits 31 down to 27 are tested.
                int lastChunkMask = 1 << (32 - width1 - 1);
                srcWord = srcRawStorage[srcOff];
                if (srcWord != 0) {
                    for(int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                        if ((srcWord & i) != 0) {
                            dstRawStorage[pdst] = reducedXor;
                        }
                        pdst++;
                    }
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
    static final int CHUNK_SIZE = 32;
    /**
     * The bit loops start from this top bit and shift it right unsigned, reaching zero after 32
     * shifts.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

}
