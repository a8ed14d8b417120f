/*
 * Fills clipped spans with an opaque stipple on a surface holding one int per pixel: set stipple
 * bits write the foreground value, and clear bits replace the destination with (dst AND bgAnd) XOR
 * bgXor. validate caches the GC's reduced raster values and clip, and reloads the stipple pixmap
 * and pattern origin only on first use or when the stipple or its origin changes. fillSpans then
 * locks the source and destination surfaces. It walks every span once per clip box through
 * fillClippedSpans, which clips each span, grows a dirty rectangle and calls execute, then reports
 * the dirty area and unlocks both surfaces. validate must run before fillSpans, since fillSpans
 * reads surfaceSrc and compositeClip.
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

public class IntOpaqueStippledSpanCopyBgSet implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    protected int[] srcRawStorage;
    private int reducedXor;
    private int reducedBgAnd;
    private int reducedBgXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;


    /**
     * GC attributes whose change forces validate to reload the stipple pixmap and the pattern
     * origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
                EnumSet.of(GCChangeAttributes.GCStipple,
                           GCChangeAttributes.GCTileStipXOrigin,
                           GCChangeAttributes.GCTileStipYOrigin);

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        this.reducedXor = gc.getReducedXOR();
        this.reducedBgAnd = gc.getReducedBgAND();
        this.reducedBgXor = gc.getReducedBgXOR();
        this.compositeClip = gc.getBackedCompositeClip();

        // surfaceSrc is null until the first validate, so the first call always loads the stipple;
        // clearing replicatedSrc makes fillSpans read the new pixmap's own buffer.
        if (this.surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Cleanup old stipple
            this.replicatedSrc = null;

            // Get new stipple
            Pixmap pixmap = gc.getStipplePixmap();
            assert(pixmap != null);
            this.sw =  pixmap.getWidth();
            this.sh = pixmap.getHeight();
            this.surfaceSrc = pixmap.getDDXDrawable();

            // Find the origin of the tile
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The pattern origin is the GC's tile-stipple origin shifted by where the drawable's
            // origin lies on its surface, so execute can compare it directly with surface
            // coordinates; origin (3,0) on a drawable whose origin sits at surface (100,50) gives
            // (103,50).
            this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                                            gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // Converting an empty rectangle at (0,0) yields the surface position of the drawable's
        // origin.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // The source stride is divided by four to index int words, each holding 32 stipple
            // bits.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int []) src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null)
                sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            // The destination holds one int per pixel, so a pixel's index is row times pixel
            // stride plus column.
            dstride = dstPixelStride;
            dstRawStorage = (int [])surfaceBuffer.getRawStorage();
            // xBias and yBias move drawable coordinates onto the surface, both for the dirty box
            // and inside execute.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // If no span meets any clip box, dirtyX1 stays at MAX_VALUE and no region is marked
            // dirty.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box : compositeClip) {
                // Each clip box rescans all spans, so the iterator must be rewound before every
                // box.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if(dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover gaps between clip boxes, so it is intersected with
                // the clip before being reported dirty.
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
        // * Iterate through masked spans
        while(spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if(row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                // Spans that miss the box horizontally are skipped; the rest are trimmed to the
                // box's [X1, X2) range.
                if(lastCol >= box.getX1() && x < box.getX2()) {
                    if(x < box.getX1())
                        x = box.getX1();
                    if(lastCol > box.getX2())
                        lastCol = box.getX2();

                    final int biasRow = row + yBias;
                    final int biasCol = x + xBias;
                    final int biasLastCol = lastCol + xBias;

                    if(dirtyX1 > biasCol)
                        dirtyX1 = biasCol;
                    if(dirtyX2 < biasLastCol)
                        dirtyX2 = biasLastCol;
                    if(dirtyY1 > biasRow)
                        dirtyY1 = biasRow;
                    // The dirty box's X2 and Y2 edges are exclusive, hence row + 1.
                    if(dirtyY2 <= biasRow)
                        dirtyY2 = biasRow + 1;

                    int width = lastCol - x;
                    execute(x, row, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    protected Point patOriginInSrc;	// coordinates of pattern in the source bitmap
    protected int sw;
    protected int sh;
    /**
     * When non-null, this array and replicatedStride replace the stipple buffer's storage and
     * stride in fillSpans; validate clears it on each stipple reload.
     */
    protected int[] replicatedSrc;
    protected int replicatedStride;
    protected ISurfaceBuffer src;
    protected int sstride, dstride;
    protected IHasSurface surfaceSrc;


    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;
    /**
     * Draws one span of width pixels starting at drawable point (x, y), one stipple period per
     * pass: each pass finds the stipple column for x, draws up to the stipple's right edge, then
     * wraps. With sw = 16 and a starting column of 10, a 20-pixel span draws 6 pixels, then 14
     * from column 0.
     */
    public void execute(int x, int y, int width) {

        x += xBias;
        y += yBias;

        // The stipple row is computed once because y is the same for the whole span.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = y * dstride + x;
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = (xOriginInSrc & 0x1f);

            /* Draw leading partial sub-chunk */
            int width1 = copyWidth;

            // A source column not on a word boundary starts mid-word: the mask begins at bit 31 -
            // srcBitOff, so column 5 of a word is bit 26, and the loop stops at the word's end or
            // when width runs out.
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                for(int i = 1 << (31 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] = reducedXor;
                    else
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor;
                    pdst++;
                }
            }

            /* Draw main chunks */
            while(width1 >= CHUNK_SIZE) {
                width1 -= CHUNK_SIZE;

                int srcWord = srcRawStorage[srcOff++];
                for(int i = HIGH_ORDER_BIT; i != 0; i >>>= 1) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] = reducedXor;
                    else
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor;
                    pdst++;
                }
            }

            if(width1 > 0) {
                // Draw leftover
                int lastChunkMask = 1 << ((CHUNK_SIZE - width1) - 1);
                int srcWord = srcRawStorage[srcOff];
                for(int i = HIGH_ORDER_BIT; i != lastChunkMask; i >>>= 1) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] = reducedXor;
                    else
                        dstRawStorage[pdst] = (dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor;
                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
