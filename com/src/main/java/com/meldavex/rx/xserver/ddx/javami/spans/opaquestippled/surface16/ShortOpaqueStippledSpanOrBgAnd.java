/*
 * Fills spans of a 16-bit surface with an opaque stipple. Where the stipple bit is set, the GC's
 * reduced XOR value is ORed into the pixel; where it is clear, the pixel is ANDed with the reduced
 * background AND value. validate caches these values, the clip and the stipple source, and must
 * precede fillSpans. fillSpans locks both surfaces and runs every span against each clip box, with
 * execute doing the bit walk. Finally it reports the clipped bounding box of the written pixels as
 * dirty.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16;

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

public class ShortOpaqueStippledSpanOrBgAnd implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short dstRawStorage[];
    /**
     * Rows of the stipple as 32-bit words read from the top bit down; replicatedSrc, when set, is
     * used instead of the surface storage, with replicatedStride as its row length.
     */
    private int srcRawStorage[];
    private short reducedXor;
    private short reducedBgAnd;
    private int xBias;
    private int yBias;
    /**
     * Surface-coordinate bounds of the pixels written by one fillSpans call; X2 and Y2 are
     * exclusive.
     */
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
    private Region compositeClip;

    /**
     * When any of these attributes changes, validate reloads the stipple geometry, the source
     * surface and the pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);
    protected ISurfaceBuffer src;  /* stipple bitmap as a surface*/
    protected int sstride;            /* stipple bitmap stride in 32-bit words */
    protected int dstride;            /* surface buffer stride in pixels */
    protected IHasSurface surfaceSrc;
    protected int sw;                /* stipple width */
    protected int sh;                /* stipple height */
    protected Point patOriginInSrc;   /* tile origin within surface sw x sh */
    protected int[] replicatedSrc;
    protected int replicatedStride;  /* words per stipple line in the replicated buffer */

    static final int CHUNK_SIZE = 32; /* iterate bits in words of 32 bits in width */
    static final int HIGH_ORDER_BIT = 0x80000000;  /*high order bit */


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = (short)gc.getReducedXOR();
        reducedBgAnd = (short)gc.getReducedBgAND();
        compositeClip = gc.getBackedCompositeClip();
        // The stipple is reloaded only on the first call or after a stipple or origin change; the
        // raster values and the clip are reread every time.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Adding the drawable's surface offset to the GC origin puts the pattern origin in the
            // same surface coordinates that execute uses.
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /**
     * The surface position of an empty rectangle at 0,0 is the offset of the drawable's origin.
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            //Input buffer
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The stride is given in bytes, and dividing by four gives words per row; for example,
            // 8 bytes gives 2 words.
            sstride = src.getStride()>>2;
            srcRawStorage = (replicatedSrc == null) ? (int[]) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) sstride = replicatedStride; //compensate for the replication.
            //Output buffer
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;
            // The iterator is rewound for each box because the previous box consumed it.
            for (Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            // Runs only when at least one span was drawn, and the box is clipped before being
            // reported because it can cover area outside the clip.
            if (dirtyX1 != Integer.MAX_VALUE) {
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
     * Keeps spans whose row lies in [Y1, Y2) and clamps their columns to [X1, X2). Example: a span
     * at x=2 with width 6 (2..8) against X1=4, X2=7 becomes x=4, width 3.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1()) x = box.getX1();
                    if (lastCol > box.getX2()) lastCol = box.getX2();

                    //render now.
                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;
                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // Stores one past the row so that Y2 stays exclusive.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    int width = lastCol - x;

                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    // Mmode:OR;srcMode:EXPAND;dstStr:RAWPIXELS(updated);
    public void execute(int x, int y, int width) {
        //First, we need to do any transformations based on the surface
        x += xBias;
        y += yBias;

        /* find yOrigin */
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // Each pass draws up to the stipple's right edge, then advances x and recomputes the
        // stipple column. For example, sw=16, stipple column 10 and width 12 gives a first piece
        // of 6 pixels, with the remaining 6 drawn on a later pass.
        while (width > 0) {
            //we should start processing windows of size stippleWindowWidth till the full area is exhausted.
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = y * dstride + x;
            // Word index is row times sstride plus column/32, and the bit offset is column mod 32;
            // for example, column 70 gives word 2 and offset 6.
            int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1f;
            int width1 = copyWidth;   //this will be consumed by defining it as the copy width;
            int i = 0;
            // Starting from mask 1<<(31-srcBitOff), the stub runs until the word ends or width1
            // reaches zero. For example, offset 6 with width1 10 draws all 10 pixels here.
            if (srcBitOff > 0) {  //There's a stub to process before I can align fully; at most 32 steps.
                int srcWord = srcRawStorage[srcOff++];
                for (i = (1 << (31 - srcBitOff)); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if ((srcWord & i) != 0) {
                        // A set bit ORs the foreground value in; a clear bit ANDs the pixel with
                        // the background value.
                        dstRawStorage[pdst] |= reducedXor;
                    } else {      //background pixel.
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }
            int srcWord;
            // Each full word draws 32 pixels, one per bit from the top down.
            while (width1 >= CHUNK_SIZE) {  //Process 32-bit stipple words one at a time.
                width1 -= CHUNK_SIZE;
                srcWord = srcRawStorage[srcOff++];
                for (i = Integer.MIN_VALUE; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) dstRawStorage[pdst] |= reducedXor;
                    else dstRawStorage[pdst] &= reducedBgAnd;
                    pdst++;
                }
            }
            if (width1 > 0) { /* stub for the rest of the partial pixels */
                // The mask 1<<(31-width1) ends the loop after width1 bits; for example, width1=5
                // stops at 1<<26, after drawing bits 31 to 27.
                int lastChunkMask = 1 << (32 - width1 - 1);
                srcWord = srcRawStorage[srcOff];
                for (i = Integer.MIN_VALUE; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) dstRawStorage[pdst] |= reducedXor;
                    else dstRawStorage[pdst] &= reducedBgAnd;
                    pdst++;
                }
            }
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
