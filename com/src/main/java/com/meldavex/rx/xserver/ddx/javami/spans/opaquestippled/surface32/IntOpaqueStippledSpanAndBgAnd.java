/*
 * Fills spans with an opaque stipple on 32-bit surfaces, where every destination pixel is ANDed
 * with one of two GC values: one for set stipple bits and one for clear bits. validate caches
 * those values and the composite clip. When the stipple or its origin changes, it also caches the
 * stipple pixmap's size, surface and pattern origin. fillSpans locks the stipple and destination
 * surfaces and clips each span against every clip box. It passes the surviving pieces to execute,
 * then reports the touched bounding box as dirty before unlocking both surfaces.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32;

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

/**
 * Stipple state set in validate carries over between fillSpans calls, while the buffer, stride,
 * bias and dirty fields are rewritten at the start of each fillSpans.
 */
public class IntOpaqueStippledSpanAndBgAnd implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    protected int[] srcRawStorage;
    /**
     * AND masks for set and clear stipple bits, reread from the GC on every validate.
     */
    private int reducedAnd;
    private int reducedBgAnd;
    /**
     * Offset from drawable coordinates to surface coordinates, added to each span before indexing
     * the arrays.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates, with X2 and Y2 exclusive; X1 left at
     * Integer.MAX_VALUE means nothing was written.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * A change to any of these attributes makes validate reload the stipple pixmap, its size and
     * the pattern origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
    EnumSet.of(GCChangeAttributes.GCStipple,GCChangeAttributes.GCTileStipXOrigin,GCChangeAttributes.GCTileStipYOrigin);

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = gc.getReducedAND();
        reducedBgAnd = gc.getReducedBgAND();
        compositeClip = gc.getBackedCompositeClip();

        // surfaceSrc is null only before the first validate, so the stipple is loaded then and
        // afterwards only when the changes include a STIPPLE_FILL_SET member.
        if(surfaceSrc == null || Enumerations.containsAny(stateChanges,STIPPLE_FILL_SET)) {
            // Clearing replicatedSrc makes fillSpans read the new pixmap's own buffer.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = (IHasSurface) pixmap.getDDXDrawable();

            // The origin is moved into surface coordinates so execute can match it against biased
            // positions, e.g. origin (3,4) with the drawable at surface (100,50) gives (103,54).
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                            gc.getTileStippleOrigin().y + patternShift.y);

        }

    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Translating an empty rectangle at (0,0) gives where the drawable's origin lands on its
        // surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0),gc);
        return new Point(dstBorderOffset.getX(),dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // Both surfaces are acquired before any raw array is read, and the finally block
            // releases them even if drawing throws.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The byte stride is shifted right by 2 to count ints per stipple row, e.g. 8 bytes
            // gives 2 ints.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            // A replicated stipple brings its own stride, which replaces the buffer's.
            if(replicatedSrc != null) sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();
            // Converting (0,0) gives the drawable's offset inside its surface.
            Point p = (surfaceOwner.convertPointToSurface(new Point()));
            xBias = p.x;
            yBias = p.y;

            // Starting from an inverted box lets the first drawn span set all four bounds.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // The span list is rewound and scanned once per clip box, so a span crossing several
            // boxes is drawn in pieces.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if(dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
                // Intersecting with the clip trims the bounding box back to pixels the clip
                // allows.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while(spanIterator.isCurrentSpanValid()){
            int row = spanIterator.getY();
            if(row < box.getY1() || row >= box.getY2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            if(lastCol < box.getX1() || x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // Clamping example: span x=5, width 10 against box X1=8, X2=12 gives x=8, lastCol=12,
            // width 4.
            if(x <box.getX1()) { x = box.getX1(); }
            if(lastCol > box.getX2()) { lastCol = box.getX2(); }

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if(dirtyX1 > biasCol) dirtyX1 = biasCol;
            if(dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
            if(dirtyY1 > biasRow) dirtyY1 = biasRow;
            // Y2 stays one past the lowest written row.
            if(dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

            int width = lastCol - x;

            execute(x, row, width);
            spanIterator.advanceToNextSpan();

        }
    }


    // Opaque stipple fill: the pattern repeats across the span; set stipple bits
    // apply the foreground AND, clear bits apply the background AND.
    public void execute(int x, int y, int width){
        //Bias
        x += xBias;
        y += yBias;

        // The stipple row is computed once, since every pixel of the span shares y.
        int yOriginInSrc = GC.computeOffset(y,patOriginInSrc.y,sh);
        while(width > 0) {
            int xOriginInSrc = GC.computeOffset(x,patOriginInSrc.x,sw);
            // Each pass runs to the stipple's right edge or the span's end. For example, sw=10,
            // offset 7 and width 8 draw 3 pixels, then x advances by 3 and the offset is
            // recomputed for the remaining 5.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            // Here come some shortcut generic fill 32 bit logic.

            int pdst     =  y * dstride  + x;
            // Stipple rows are packed 32 pixels per int, high bit first, so column 37 is word 1,
            // fifth bit from the top.
            int srcOff   = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1f;

            int width1 = copyWidth;
            // An unaligned start first uses the rest of its word bit by bit, stopping early if the
            // pass is shorter.
            if(srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                // With srcBitOff=5 the mask starts at bit 26 and covers at most 27 pixels.
                for(int i = 1<<(31 - srcBitOff); i != 0 && width1 > 0;i >>>= 1, width1--) {
                    if((srcWord & i) != 0)
                    dstRawStorage[pdst] &= reducedAnd;
                    else dstRawStorage[pdst] &= reducedBgAnd;
                    pdst++;
                }
            }

            // Whole words then cover 32 pixels each, from the high-order bit down.
            while(width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for(int i = HIGH_ORDER_BIT; i != 0;i >>>= 1) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] &= reducedAnd;
                    else dstRawStorage[pdst] &= reducedBgAnd;
                    pdst++;
                }
            }
            if(width1 > 0) {
                // The tail loop stops at the bit just below the last one needed: width1=3 gives
                // 1<<28, so bits 31, 30 and 29 are used.
                int lastChunkMask = 1<<(CHUNK_SIZE - width1 - 1);
                int srcWord = srcRawStorage[srcOff];
                for(int i = HIGH_ORDER_BIT; i != lastChunkMask;i >>>= 1) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] &= reducedAnd;
                    else dstRawStorage[pdst] &= reducedBgAnd;
                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }

    /**
     * Stipple buffer and its row stride in ints, set in fillSpans from either the buffer or
     * replicatedSrc.
     */
    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    /**
     * Stipple width and height in pixels, used to wrap columns and rows.
     */
    protected int sw;
    protected int sh;
    /**
     * Stipple origin in surface coordinates.
     */
    protected Point patOriginInSrc;
    /**
     * When non-null, used instead of the pixmap buffer with replicatedStride; this class itself
     * only sets it to null.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;
    /**
     * Bits per stipple word, and the mask for its leftmost pixel.
     */
    static final int CHUNK_SIZE=32;
    static final int HIGH_ORDER_BIT=0x80000000;
}
