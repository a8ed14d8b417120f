/*
 * Fills horizontal spans on a 16-bit surface with an opaque stipple: pixels whose stipple bit is
 * set are XORed with the reduced foreground value, and pixels whose bit is clear are overwritten
 * with the reduced background value. fillSpans depends on state that validate caches: the two
 * values, the composite clip, the stipple surface and the stipple origin in surface coordinates.
 * fillSpans locks both surfaces and clips every span against each clip box in fillClippedSpans.
 * execute then walks the stipple bits for one clipped span. The bounding box of all drawn spans,
 * intersected with the clip, is reported as dirty before the surfaces are released.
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

/**
 * ShortOpaqueStippledSpan<Foo>[From] classes implement FillSpans opcode.
 * 
 * Parametrized variants for bit depths of 16 and 32. Because JavaVM on most
 * common platforms supports only 8bits per channel, these differentiated to
 * avoid converting 16bits to 32 each time of execution. The conversion is done
 * at GC validation time.
 * 
 */
public class ShortOpaqueStippledSpanXorBgCopy implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    // capture as much state information as you want during GC validate(...)
    private int dstPixelStride;
    private short[] dstRawStorage;
    private int[] srcRawStorage;
    /**
     * Foreground value applied by XOR where the stipple bit is set, cut to 16 bits in validate.
     */
    private short reducedXor;
    /**
     * Background value stored where the stipple bit is clear, also cut to 16 bits.
     */
    private short reducedBgXor;
    /**
     * Surface position of the drawable origin, added to span coordinates to get surface
     * coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of the pixels touched by one fillSpans call, in surface coordinates; X2 and Y2
     * are exclusive.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    /**
     * A change to any of these attributes makes validate reload the stipple surface, its size and
     * its origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);
    
    protected ISurfaceBuffer src;
    /**
     * Ints per stipple row in srcRawStorage.
     */
    protected int sstride;
    /**
     * Shorts per destination row, one short per pixel.
     */
    protected int dstride;
    protected IHasSurface surfaceSrc;
    protected int sw, sh;
    /**
     * Stipple origin in surface coordinates, which execute uses to line the pattern up with
     * destination pixels.
     */
    protected Point patOriginInSrc;
    protected int[] replicatedSrc;
    protected int replicatedStride;
    
    // width of src stripe in bits fetched each time
    static final int CHUNK_SIZE = 32;
    // corresponding high order bit
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        final GC pGC = gc;        
        reducedXor = (short)gc.getReducedXOR();
        reducedBgXor = (short)gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();
        
        // Stipple data is loaded on the first validate and again only when the stipple or its
        // origin changes, while the colours and clip are refreshed on every call.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            final Pixmap pixmap = pGC.getStipplePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // Adding the drawable's surface offset to the GC origin lets execute work only in
            // surface coordinates.
            patOriginInSrc = new Point(pGC.getTileStippleOrigin().x + patternShift.x, pGC.getTileStippleOrigin().y + patternShift.y);         
        }
    }
    
    private Point getDstOriginToSurfaceOffset(GC gc) {
        // The converted zero-size rectangle at drawable (0, 0) gives that point's position in the
        // surface.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();

            // cache these since they are constants but may not be
            // cheap to get especially when you broadcast the color and
            // compute srcyOff each time:
            sstride = src.getStride() >> 2; // Bytes to ints
            // A non-null replicatedSrc replaces the pixmap's own storage and brings its own
            // stride.
            srcRawStorage = (replicatedSrc == null) ? (int[])src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null) {
                sstride = replicatedStride;
            }
            
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();

            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride; // Multiples of 16bit type short are used for access to underlying buffer
            
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            
            // Sentinels meaning nothing has been drawn yet, which the check after the loop relies
            // on.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // fill the spans clipped to each box of the composite clip
            for (Box box : compositeClip) {
                // Each box needs the full span list, so the iterator is rewound before every pass.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover pixels between clip boxes, and intersecting it with
                // the clip keeps only clipped area.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            // Both surfaces are released even when drawing throws.
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        for (; spanIterator.isCurrentSpanValid(); spanIterator.advanceToNextSpan()) {
            int row = spanIterator.getY();
            // Rows outside the box's half-open range Y1 to Y2 are skipped.
            if ((row < box.getY1()) || (row >= box.getY2())) {
                continue;
            }
            int x = spanIterator.getX();
            int lastCol = x + spanIterator.getWidth();
            // Spans ending left of X1 or starting at or right of X2 are skipped.
            if ((lastCol < box.getX1()) || (x >= box.getX2())) {
                continue;
            }
            
            // Clamping to the box: a span at x = 10 with width 20 against X1 = 0, X2 = 25 becomes
            // x = 10, lastCol = 25, width 15.
            if (x < box.getX1()) {
                x = box.getX1();
            }
            if (lastCol > box.getX2()) {
                lastCol = box.getX2();
            }
            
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
            // Y2 is kept one past the lowest touched row, matching the exclusive X2.
            if (dirtyY2 <= biasRow) {
                dirtyY2 = biasRow + 1;
            }
            int width = lastCol - x;

            execute(x, row, width);
        }
    }

    public void execute(int x, int y, int width) {
        int xOriginInSrc;

        x += xBias;
        y += yBias;

        // The stipple row stays fixed for the whole span because y does not change.
        int yOriginInSrc =  GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int pdst;
            
            xOriginInSrc =  GC.computeOffset(x, patOriginInSrc.x, sw);        
            // Each pass draws only up to the stipple's right edge, so copyWidth is at most sw -
            // xOriginInSrc.
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            pdst = y * dstride + x; // index into destination storage
    
            int pattern;
            // Bits are packed 32 per int with the leftmost pixel in the high bit; column 37, for
            // example, gives the second int of the row and bit offset 5.
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = (xOriginInSrc & 31);
            
            int width1 = copyWidth;
            
            // The leading partial word starts at mask 1 << (31 - srcBitOff), so offset 5 starts at
            // bit 26 and covers up to 27 pixels, stopping early if width1 runs out.
            if (srcBitOff > 0) {
                pattern = srcRawStorage[srcOff++];
                for (int i = 1 << (31 - srcBitOff); (i != 0) && width1 > 0; i >>>= 1, width1--) {
                    if ((pattern & i) != 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                    }
                    else {
                        // Opaque fill: a clear bit replaces the pixel with the background value
                        // instead of leaving it as it was.
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }
            
            // For whole words, the unsigned shift walks the mask from the high bit down to zero,
            // giving 32 pixels per int.
            while (width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                pattern = srcRawStorage[srcOff++];   
                for (int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if ((pattern & i) != 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }    
            }
            
            if (width1 > 0) {
                // The tail loop stops at the bit just past the last one needed; with width1 = 3
                // the mask is 1 << 28, so bits 31, 30 and 29 are drawn.
                int lastChunkMask = 1 << ((CHUNK_SIZE - width1) - 1);
                pattern = srcRawStorage[srcOff];   
                for (int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if ((pattern & i) != 0) {
                        dstRawStorage[pdst] ^= reducedXor;
                    }
                    else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }
            width -= copyWidth;
        
            if (width == 0) {
                break;
            } else {
                // The next pass recomputes the stipple column for the new x, which wraps to the
                // pattern's start.
                x += copyWidth;
            }
        }
    }
}
