/*
 * Fills spans on a 16-bit-per-pixel surface with an opaque stipple by ANDing each destination
 * pixel with the GC's foreground reduction where the stipple bit is set, and with the background
 * reduction where it is clear. validate caches both reductions as shorts along with the composite
 * clip. It reloads the stipple pixmap's size, surface and pattern origin only when none is cached
 * or a stipple or origin attribute changed. fillSpans locks source then destination and replays
 * the spans for each clip box through fillClippedSpans, which clips them and tracks a dirty
 * bounding box, and execute, which walks stipple bits onto short pixels. The dirty box, cut to the
 * clip, is reported before a finally block releases both surfaces.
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

public class ShortOpaqueStippledSpanAndBgAnd implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    private int[] srcRawStorage;
    /**
     * Only the AND reductions are kept, truncated to 16 bits to match one short per pixel.
     */
    private short reducedAnd;
    private short reducedBgAnd;
    /**
     * Drawable-to-surface offset set by each fillSpans; execute and the dirty bounds both work in
     * these biased coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounds of touched pixels in surface coordinates, with exclusive right and bottom edges;
     * dirtyX1 still at MAX_VALUE means nothing was drawn.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCStipple,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin
    );

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        reducedAnd = (short)gc.getReducedAND();
        reducedBgAnd = (short)gc.getReducedBgAND();

        compositeClip = gc.getBackedCompositeClip();

        // When this reload is skipped, the previous stipple stays in use; clearing replicatedSrc
        // keeps fillSpans from reading a copy of an older stipple.
        if( surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            replicatedSrc = null;

            Pixmap pixmap = gc.getStipplePixmap();
            assert pixmap != null;

            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Shifting the GC origin by the destination's surface offset keeps the pattern aligned
            // with the biased coordinates execute works in.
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
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStride() >> 2; /* stride is in 4-byte ints, not pixels */
            // When set, replicatedSrc supplies both the source ints and their stride.
            srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
            if( replicatedSrc != null) {
                sstride = replicatedStride;
            }

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            // dstride counts shorts per row, so y * dstride + x indexes a pixel directly.
            dstride = dstPixelStride;
            dstRawStorage = (short[])surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Each clip box needs its own pass over all spans, hence the rewind after the previous
            // box drained the iterator.
            for( Box clipBox: compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, clipBox);
            }

            // The bounding box may span gaps between clip boxes, so the intersection with the clip
            // trims it to pixels inside the clip.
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
     * Keeps spans with Y1 <= row < Y2 and trims them to [X1, X2); for example, x 2 with width 6,
     * against X1 4 and X2 20, becomes x 4 with width 4.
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
                    // dirtyY2 is exclusive, so a span on row 7 raises it to at least 8.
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

    protected int sstride;
    protected int dstride;

    protected int[] replicatedSrc;
    protected int replicatedStride;


    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * Walks the span in passes capped by copyWidth = sw - xOriginInSrc, so each pass ends at the
     * stipple's right edge or the span's end; the source row stays fixed while the column is
     * recomputed on each pass.
     */
    public void execute(int x, int y, int width) {
        // convert to buffer-relative coordinates of destination
        x += xBias;
        y += yBias;

        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            int copyWidth = Math.min(width, sw - xOriginInSrc);

            int pdst = y * dstride + x;
            // srcOff is the int holding the stipple column and srcBitOff is its position from the
            // high bit; column 70 gives int 2 and offset 6.
            int srcOff = (yOriginInSrc * sstride) + (xOriginInSrc >> 5);
            int srcBitOff = xOriginInSrc & 0x1F;

            int width1 = copyWidth;

            // Partial first word: the loop starts at bit 31 - srcBitOff and ends at bit 0 or when
            // width1 reaches zero.
            if( srcBitOff > 0 ) {
                int srcWord = srcRawStorage[srcOff++];
                for(int i = (1 << 31 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if( (srcWord & i) != 0 ) {
                        // The compound &= narrows the result back to short; set bits get the
                        // foreground AND and clear bits get the background AND.
                        dstRawStorage[pdst] &= reducedAnd;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            // Full words cover 32 pixels each, high bit first.
            while(width1 >= CHUNK_SIZE) {
                width1-=CHUNK_SIZE;
                int srcWord = srcRawStorage[srcOff++];
                for(int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if( (srcWord & i) != 0 ) {
                        dstRawStorage[pdst] &= reducedAnd;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            if( width1 > 0 ) {
                // The loop stops when i reaches 1 << (31 - width1), so width1 bits from the top
                // are used; width1 5 reads bits 31 to 27.
                int lastChunkMask = 1 << CHUNK_SIZE - width1 - 1;
                int srcWord = srcRawStorage[srcOff];
                for(int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if( (srcWord & i) != 0 ) {
                        dstRawStorage[pdst] &= reducedAnd;
                    } else {
                        dstRawStorage[pdst] &= reducedBgAnd;
                    }
                    pdst++;
                }
            }

            // Step past this pass; the next one starts from the stipple column that computeOffset
            // gives for the new x.
            width -= copyWidth;
            x += copyWidth;
        }
    }
}
