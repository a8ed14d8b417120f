/*
 * Fills spans on an 8-bit byte surface from a 1-bit stipple: the foreground value is stored where
 * a bit is set, and the background value is ORed into the existing byte where it is clear.
 * validate refreshes both colours and the clip on every call. It reloads the stipple size, surface
 * and origin only on first use or when the stipple or its origin changes. fillSpans locks the
 * stipple and destination surfaces, clips each span to every composite-clip box, and calls
 * execute, which reads stipple bits word by word from an int array. The drawn bounding box,
 * trimmed to the clip, is then marked dirty.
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

public class ByteOpaqueStippledSpanCopyBgOr implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private byte[] dstRawStorage;

    /**
     * Packed stipple words with 32 pixels per int and the leftmost pixel in the high bit; rows are
     * sstride ints apart.
     */
    private int[] srcRawStorage;

    private byte reducedXor; //GC fgPixel after color reduction
    private byte reducedBgXor; //GC bgPixel after color reduction
    /**
     * Offset from drawable coordinates to surface coordinates, set in each fillSpans and added to
     * every span position.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of written pixels in surface coordinates, with X2 and Y2 exclusive; the MAX/MIN
     * sentinels mean nothing has been drawn yet.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw;    /* width of source tile/stipple */
    protected int sh;    /* height of source tile/stipple */
    protected Point patOriginInSrc;   /* point in src that aligns w/(0,0) of dst */
    protected int[] replicatedSrc;
    protected int replicatedStride;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

        // execute reads the colours directly per pixel, so they are refreshed on every call with
        // nothing to rebuild.
        this.reducedXor = (byte)gc.getReducedXOR();
        this.reducedBgXor = (byte)gc.getReducedBgXOR();
        this.compositeClip = gc.getBackedCompositeClip();

        //if not set state OR state has been changed during drawing
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges , STIPPLE_FILL_SET)) {
            this.replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();

            assert pixmap != null;

            this.sw = pixmap.getWidth();
            this.sh = pixmap.getHeight();

            this.surfaceSrc = pixmap.getDDXDrawable();

            Point patternShift = getDstOriginToSurfaceOffset(gc);

            // The origin is shifted by the drawable's offset within its surface, so the pattern
            // stays aligned in the surface coordinates used by execute.
            this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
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

            surfaceSrc.acquireDrawingSurface();

            src = surfaceSrc.getBuffer();

            // getStride is in bytes, and dividing by 4 gives the row pitch in ints for indexing
            // srcRawStorage.
            this.sstride = src.getStride()>>2; //converting bytes to ints
            // A non-null replicatedSrc, together with replicatedStride, takes the place of the
            // stipple surface's own storage.
            this.srcRawStorage =  this.replicatedSrc == null ? (int[])src.getRawStorage() : this.replicatedSrc;

            if (replicatedSrc != null) {
                this.sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            this.dstride = dstPixelStride;
            dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;

            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // The spans are rewound and walked again for each clip box, so a span crossing several
            // boxes is drawn once per box it meets.
            for(Box box : compositeClip) { //TODO: make Clipper class
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // Only mark a dirty area if something was drawn
            if (dirtyX1 != Integer.MAX_VALUE) {
                // The bounding box is intersected with the clip in surface coordinates, so gaps
                // between clip boxes are not marked dirty.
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
     * Skips spans outside box rows [Y1, Y2) or outside its columns, clamps the rest to [X1, X2),
     * and grows the dirty bounds before calling execute.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        //iterate main
        while( spanIterator.isCurrentSpanValid() ) {

            int row = spanIterator.getY();

            if (row < box.getY1() ||
                row >= box.getY2() ) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();

            if (lastCol < box.getX1() ||
                x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            if (x < box.getX1())
                x = box.getX1();
            if (lastCol > box.getX2())
                lastCol = box.getX2();

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if (dirtyX1 > biasCol) dirtyX1 = biasCol;
            if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
            if (dirtyY1 > biasRow) dirtyY1 = biasRow;
            if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

            int width = lastCol - x;
            //TODO: optimize. 1) not over counters, 2)process via ptr arrays 3) check dst and src direction

            execute(x,row, width);

            spanIterator.advanceToNextSpan();
        }
    }

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    //TODO: much faster via raster ops (if alt would be implemented)
    public void execute(int x, int y, int width) {
        // Works in surface coordinates. Each outer pass stops at the end of one stipple row, with
        // copyWidth = min(width, sw - xOriginInSrc); x then advances and the pattern column is
        // computed again.
        x += xBias;
        y += yBias;
        int yOriginInSrc = GC.computeOffset(y, this.patOriginInSrc.y, this.sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, this.patOriginInSrc.x, this.sw);
            int copyWidth = Math.min(width,this.sw - xOriginInSrc);
            int pdst = y*this.dstride + x;
            // srcOff indexes the word holding the first pixel, and srcBitOff is that pixel's bit
            // position counted from the high bit.
            int srcOff = yOriginInSrc*sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1f;
            int width1 = copyWidth;

            // Leading odd bits only.
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                for(int i = HIGH_ORDER_BIT >>> srcBitOff; i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if ((srcWord & i) != 0) {
                        // A set bit replaces the byte with the foreground, while a clear bit ORs
                        // the background into the byte already there.
                        dstRawStorage[pdst] = this.reducedXor;
                    } else {
                        dstRawStorage[pdst] |= this.reducedBgXor;
                    }
                    pdst++; //dst works always fwd
                }
            }
            // Do aligned full words only.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for(int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = this.reducedXor;
                    } else {
                        dstRawStorage[pdst] |= this.reducedBgXor;
                    }
                    pdst++;
                }
            }
            // Trailing odd bits only - one pass only.
            if (width1 > 0) {
               // The loop stops at mask 1 << (31 - width1), so exactly width1 bits from the top of
               // the word are drawn. For width1 5 it draws bits 31..27 and stops at bit 26.
               int lastChunkMask = 1 << (CHUNK_SIZE - width1  - 1);

                int srcWord = srcRawStorage[srcOff];
                for(int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((srcWord & i) != 0) {
                        dstRawStorage[pdst] = this.reducedXor;
                    } else {
                        dstRawStorage[pdst] |= this.reducedBgXor;
                    }
                    pdst++; //dst works always fwd
                }
            }

            // The remaining width and the position move past the pixels drawn in this pass, and
            // the next pass starts again from the pattern column that x now maps to.
            width -= copyWidth;
            x += copyWidth;
        }
    }

}
