/*
 * Fills spans with an opaque stipple on 32-bit surfaces. Set stipple bits AND the destination
 * pixel with one GC value, while clear bits overwrite the pixel with another. validate caches
 * those values and the composite clip. It reloads the stipple pixmap's size, surface and pattern
 * origin only on first use or when the stipple or its origin changes. fillSpans locks both
 * surfaces and scans every span against each clip box. It calls execute for the clipped pieces,
 * then marks the bounding box of written pixels dirty before releasing both surfaces.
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
 * Stipple state from validate persists between fillSpans calls, while buffers, strides, bias and
 * dirty bounds are refreshed at the start of each fillSpans.
 */
public class IntOpaqueStippledSpanAndBgCopy implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    protected int[] srcRawStorage;

    /**
     * reducedAnd masks pixels under set bits; reducedBgXor is stored as is under clear bits,
     * discarding the old pixel.
     */
    private int reducedAnd;
    private int reducedBgXor;
    /**
     * Drawable-to-surface offset added to span coordinates before any array access.
     */
    private int xBias;
    private int yBias;
    /**
     * Written area in surface coordinates with exclusive X2 and Y2; X1 still at Integer.MAX_VALUE
     * means no pixel was touched.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
    EnumSet.of(GCChangeAttributes.GCStipple,GCChangeAttributes.GCTileStipXOrigin,GCChangeAttributes.GCTileStipYOrigin);

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // These values and the clip are reread on every validate, whatever changed.
        reducedAnd = gc.getReducedAND();
        reducedBgXor = gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();

        // The stipple is loaded on the first validate, when surfaceSrc is null, and later only if
        // a STIPPLE_FILL_SET member changed.
        if(surfaceSrc == null || Enumerations.containsAny(stateChanges,STIPPLE_FILL_SET)) {
            // Dropping any replicated copy makes fillSpans use the new pixmap's buffer.
            replicatedSrc = null;
            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = (IHasSurface)pixmap.getDDXDrawable();

            // Adding the drawable's surface offset lets execute compare the origin with biased
            // columns, e.g. origin (2,0) and offset (40,10) give (42,10).
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);

        }

    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // An empty rectangle at (0,0) is translated only to learn where the drawable's origin sits
        // on the surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0),gc);
        return new Point(dstBorderOffset.getX(),dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // The finally block releases both surfaces even if a later step throws.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Bytes per row become ints per row, e.g. 12 bytes gives 3.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            if(replicatedSrc != null) sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();
            // The surface position of drawable point (0,0) becomes the bias.
            Point p = (surfaceOwner.convertPointToSurface(new Point()));
            xBias = p.x;
            yBias = p.y;

            // Inverted bounds let the first span set every edge.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box rescans the whole rewound span list, so spans spread over several
            // boxes are written box by box.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            // Bounds still inverted mean no span survived clipping, so nothing is marked dirty.
            if(dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
                // Clipping the bounding box keeps the dirty region inside the composite clip.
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
            // Rows are accepted only within [Y1,Y2).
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

            // For example, x=2, width 20 against box X1=0, X2=15 keeps x=2 and cuts lastCol from
            // 22 to 15, so width is 13.
            if(x <box.getX1()) { x = box.getX1(); }
            if(lastCol > box.getX2()) { lastCol = box.getX2(); }

            int biasRow = row + yBias;
            int biasCol = x + xBias;
            int biasLastCol = lastCol + xBias;

            if(dirtyX1 > biasCol) dirtyX1 = biasCol;
            if(dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
            if(dirtyY1 > biasRow) dirtyY1 = biasRow;
            // Y2 is kept exclusive, one past the last row.
            if(dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

            int width = lastCol - x;

            execute(x, row, width);
            spanIterator.advanceToNextSpan();

        }
    }


    // Opaque stipple fill: the pattern repeats across the span; set stipple bits
    // apply the foreground AND, clear bits store the background value.
    public void execute(int x, int y, int width){
        //Bias
        x += xBias;
        y += yBias;

        // Every pixel of the span lies on the same stipple row, so it is found once.
        int yOriginInSrc = GC.computeOffset(y,patOriginInSrc.y,sh);
        while(width > 0) {
            int xOriginInSrc = GC.computeOffset(x,patOriginInSrc.x,sw);
            // A pass stops at the stipple's right edge or the span's end. With sw=16, offset 12
            // and width 10, the first pass writes 4 pixels and x moves on by 4.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            // Here come some shortcut generic fill 32 bit logic.

            int pdst     =  y * dstride  + x;
            // Bits are packed 32 to an int, high bit first, so column 70 is word 2, bit offset 6.
            int srcOff   = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1f;

            int width1 = copyWidth;
            // An unaligned start finishes its current word bit by bit, ending sooner if the pass
            // is shorter.
            if(srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                // A bit offset of 31 starts at mask 1 and covers one pixel.
                for(int i = 1<<(31 - srcBitOff); i != 0 && width1 > 0;i >>>= 1, width1--) {
                    if((srcWord & i) != 0)
                    dstRawStorage[pdst] &= reducedAnd;
                    else dstRawStorage[pdst] = reducedBgXor;
                    pdst++;
                }
            }

            // Full words then give 32 pixels per int.
            while(width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for(int i = HIGH_ORDER_BIT; i != 0;i >>>= 1) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] &= reducedAnd;
                    else dstRawStorage[pdst] = reducedBgXor;
                    pdst++;
                }
            }
            if(width1 > 0) {
                // The tail stops one bit below the last needed bit: width1=5 gives mask 1<<26,
                // using bits 31 to 27.
                int lastChunkMask = 1<<(CHUNK_SIZE - width1 - 1);
                int srcWord = srcRawStorage[srcOff];
                for(int i = HIGH_ORDER_BIT; i != lastChunkMask;i >>>= 1) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] &= reducedAnd;
                    else dstRawStorage[pdst] = reducedBgXor;
                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }

    /**
     * Stipple buffer and its stride in ints, reset in each fillSpans.
     */
    protected ISurfaceBuffer src;
    protected int sstride;
    protected int dstride;
    protected IHasSurface surfaceSrc;
    /**
     * Stipple size in pixels, the period at which the pattern repeats.
     */
    protected int sw;
    protected int sh;
    /**
     * Stipple origin expressed in surface coordinates.
     */
    protected Point patOriginInSrc;
    /**
     * If set, read in place of the pixmap buffer with replicatedStride; this class only assigns it
     * null.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;
    /**
     * Pixels per stipple word, and the mask of the word's first pixel.
     */
    static final int CHUNK_SIZE=32;
    static final int HIGH_ORDER_BIT=0x80000000;
}
