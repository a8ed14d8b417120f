/*
 * Fills spans on an int-per-pixel surface with an opaque stipple: pixels whose stipple bit is set
 * are OR-ed with the GC's reduced foreground value, and the others are overwritten with its
 * reduced background XOR value. validate must run before fillSpans, because it caches the GC
 * values, the composite clip and, when needed, the stipple size, surface and surface-space origin.
 * fillSpans locks the source and destination and sends each span, cropped to every clip box, to
 * execute. It then marks the touched bounding box dirty, limited to the clip, and releases both
 * surfaces. execute reads stipple bits high-order first and wraps at the stipple width.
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

public class IntOpaqueStippledSpanOrBgCopy implements IGCOpsFillSpans {
    private IDDXDrawable      surfaceOwner;
    private ISurfaceBuffer    surfaceBuffer;
    private int               dstPixelStride;
    private int []            dstRawStorage;


    protected int [] srcRawStorage;
    /**
     * Foreground value from the GC, OR-ed into each pixel whose stipple bit is set.
     */
    private int      reducedXor;
    /**
     * Background value from the GC, stored as-is into each pixel whose stipple bit is clear.
     */
    private int      reducedBgXor;
    /**
     * Surface position of the drawable origin, added to span coordinates by execute and by the
     * dirty-bounds tracking.
     */
    private int      xBias;
    private int      yBias;
    /**
     * Bounding box of the drawn pixels in surface coordinates, with X2 and Y2 exclusive; dirtyX1
     * still at Integer.MAX_VALUE means nothing was drawn.
     */
    private int      dirtyX1;
    private int      dirtyX2;
    private int      dirtyY1;
    private int      dirtyY2;

    private Region compositeClip;

    /**
     * A change to any of these makes validate reload the stipple and recompute its origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
            EnumSet.of(GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);

    protected ISurfaceBuffer src;
    /**
     * Source row stride counted in int words, replaced by replicatedStride when replicatedSrc is
     * in use; dstride is counted in pixels.
     */
    protected int sstride;
    protected int dstride;

    protected IHasSurface surfaceSrc;
    protected int sw;
    protected int sh;
    protected Point patOriginInSrc;
    /**
     * When non-null, fillSpans reads stipple bits from this array with replicatedStride instead of
     * the surface storage; validate clears it each time the stipple is reloaded.
     */
    protected int [] replicatedSrc;
    protected int replicatedStride;


    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedXor = gc.getReducedXOR();
        reducedBgXor = gc.getReducedBgXOR();
        compositeClip = gc.getBackedCompositeClip();

        // The stipple is reloaded only on first use or when it or its origin changed, while
        // reducedXor, reducedBgXor and the clip are refreshed on every call.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;
            final Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            // Cache the src dimensions
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();

            surfaceSrc = pixmap.getDDXDrawable();
            // The origin is moved into surface space so it can be compared with the biased
            // coordinates in execute; for example, origin (3,0) on a drawable placed at surface
            // (100,50) gives (103,50).
            final Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(
                    gc.getTileStippleOrigin().x+patternShift.x,
                    gc.getTileStippleOrigin().y+patternShift.y
            );
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        final XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            ///////  Lock down src & dst  ////////
            surfaceSrc.acquireDrawingSurface();

            // Cache the surface details.
            src = surfaceSrc.getBuffer();
            // The stride is shifted right by 2 because stipple rows are indexed as int words, so a
            // stride of 8 gives 2 words per row.
            sstride = src.getStride()>>2;
            srcRawStorage = replicatedSrc == null ? (int [])src.getRawStorage() : replicatedSrc;
            if(replicatedSrc != null) {
                sstride = replicatedStride;
            }

            // Lookup the destination surface.
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;

            dstRawStorage = (int [])surfaceBuffer.getRawStorage();
            // The surface position of drawable point (0,0) becomes the bias for every span.
            final Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Initialize dirty region bounds tracking.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Iterate over composite clip boxes.
            for (Box box : compositeClip) {
                // Each clip box needs a full pass over the spans, so the iterator is rewound
                // before each box.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if(dirtyX1 != Integer.MAX_VALUE) {
                // The bounding box can cover gaps between clip boxes that were never drawn, so it
                // is intersected with the clip in surface space before it is marked dirty.
                final RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1,dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }


        } finally {
            surfaceSrc.releaseDrawingSurface();
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Fill the spans contained in the given span iterator, cropping them to the given box.
     * @param spanIterator The span iterator to use as span source.
     * @param box The BOX to crop to.
     */
    private void fillClippedSpans(final SpanIterator spanIterator, final Box box) {
        // Spans outside the box's rows or columns are skipped and the rest are cropped; for
        // example, x=5 width 10 (lastCol 15) in a box with X1=8 and X2=12 becomes x=8 width 4.
        while(spanIterator.isCurrentSpanValid()) {

            final int row = spanIterator.getY();

            if(row < box.getY1() || row >= box.getY2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x      = spanIterator.getX();
            int lastCol = x+spanIterator.getWidth();
            if(lastCol < box.getX1() || x >= box.getX2()) {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // If necessary, crop span to fit in clip region.
            if(x < box.getX1()) {
                x = box.getX1();
            }

            if(lastCol > box.getX2()) {
                lastCol = box.getX2();
            }

            // The bounds use biased coordinates, and dirtyY2 is one past the lowest drawn row.
            final int biasRow = row + yBias;
            final int biasCol = x + xBias;
            final int biasLastCol = lastCol + xBias;
            if(dirtyX1 > biasCol) {
                dirtyX1 = biasCol;
            }
            if(dirtyX2 < biasLastCol) {
                dirtyX2 = biasLastCol;
            }

            if(dirtyY1 > biasRow) {
                dirtyY1 = biasRow;
            }
            if(dirtyY2 <= biasRow) {
                dirtyY2 = biasRow+1;
            }
		
            final int width = lastCol-x;
            execute(x, row, width);
            spanIterator.advanceToNextSpan();
        }
    }


    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * Draws one cropped span given in drawable coordinates, adding the bias itself. Each pass of
     * the outer loop stops at the stipple's right edge, and the next pass recomputes the stipple
     * column from the advanced x.
     */
    public void execute(int x, int y, int width) {

        /*
            Handle the leading bits of a partially used stipple word first, then whole 32-bit words,
            then the remaining tail bits.
         */


        x += xBias;
        y += yBias;

        /*
            First calculate the row in the stipple that this span uses.
         */
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y,sh);


        while(width > 0) {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x,sw);
            final int copyWidth = Math.min(width, sw - xOriginInSrc); // Calculate the amount of pixels to process
            // pdst indexes one int per pixel, srcOff selects the stipple word that holds column
            // xOriginInSrc, and srcBitOff counts from its high-order bit; column 37, for example,
            // gives word 1 and bit 5.
            int pdst  = y*dstride + x;
            int srcOff   = yOriginInSrc*sstride+(xOriginInSrc>>5);
            int srcBitOff = xOriginInSrc&0x1F;
            int width1 = copyWidth;
            // For a leading partial word, the mask starts at bit 31-srcBitOff and stops when it
            // shifts out or width1 runs out, so bit offset 5 yields at most 27 pixels; srcOff has
            // already moved on to the next word.
            if(srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];

                for(int i=1<<(31-srcBitOff);i!=0&&width1>0;i>>>=1,width1--) {
                    if((srcWord&i)!=0) {
                        // A set bit merges the foreground into the existing pixel, while a clear
                        // bit discards the pixel's previous value.
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }

            // Each full word covers 32 pixels, read from the high-order bit down.
            while(width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for(int i=HIGH_ORDER_BIT;i!=0;i>>>=1) {
                    if((srcWord&i)!=0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }

            if(width1 > 0) {
                // For a tail of 1 to 31 bits, the loop stops when the mask reaches bit 31-width1;
                // width1 3, for example, stops at 1<<28 after bits 31, 30 and 29. srcOff is not
                // advanced because this pass ends here.
                final int lastChunkMask = (1<<(CHUNK_SIZE-width1-1));
                int srcWord = srcRawStorage[srcOff];
                for(int i=HIGH_ORDER_BIT;i!=lastChunkMask;i>>>=1) {
                    if((srcWord&i)!=0) {
                        dstRawStorage[pdst] |= reducedXor;
                    } else {
                        dstRawStorage[pdst] = reducedBgXor;
                    }
                    pdst++;
                }
            }


            width -= copyWidth; // Consume the processed pixels
            x += copyWidth;
        }
    }

}
