/*
 * Draws opaque-stippled spans into a surface with one int per pixel, where a set stipple bit
 * stores the foreground value and a clear bit XORs the destination with the background value, with
 * no AND step. validate refreshes the reduced foreground, background and composite clip on every
 * call. It reloads the stipple pixmap and its surface-relative origin only on the first call or
 * when a stipple or origin attribute changes. fillSpans acquires both surfaces and hands each clip
 * box's intersecting spans to execute through fillClippedSpans while tracking a dirty bounding
 * box. It then reports that box clipped to the composite clip and releases the surfaces in a
 * finally block.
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

public class IntOpaqueStippledSpanCopyBgXor implements IGCOpsFillSpans {
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    protected int[] srcRawStorage;
    private int reducedXor;
    private int reducedBgXor;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;


    /**
     * A change to any of these attributes makes validate fetch the stipple again.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
                EnumSet.of(GCChangeAttributes.GCStipple,
                           GCChangeAttributes.GCTileStipXOrigin,
                           GCChangeAttributes.GCTileStipYOrigin);

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        this.reducedXor = gc.getReducedXOR();
        this.reducedBgXor = gc.getReducedBgXOR();
        this.compositeClip = gc.getBackedCompositeClip();

        // The null check forces a load on the first validate; dropping replicatedSrc ensures the
        // next fill reads the freshly fetched pixmap.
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
            // Shifting the GC's origin by the drawable's surface offset puts the pattern origin in
            // the same surface coordinates execute uses.
            this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc) {
        // The x and y of a zero rectangle converted to the surface give the drawable origin's
        // surface offset.
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            // Stride divided by four gives the number of 32-bit source words per stipple row.
            sstride = src.getStride() >> 2;
            srcRawStorage = replicatedSrc == null ? (int [])src.getRawStorage() : replicatedSrc;
            if (replicatedSrc != null)
                sstride = replicatedStride;

            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            // One int per pixel means the pixel stride doubles as the row stride in execute.
            dstride = dstPixelStride;
            dstRawStorage = (int[])surfaceBuffer.getRawStorage();
            // The converted origin becomes the bias added to every span coordinate.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Inverted sentinels let the first span set all four edges; an untouched dirtyX1 means
            // nothing was drawn.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            for (Box box : compositeClip) {
                // Every span is tested against every clip box, so the iterator restarts for each
                // box.
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }

            if(dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // Clipping the bounding box keeps areas between clip boxes from being marked
                // dirty.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Release happens in finally so the surfaces are unlocked on any exit.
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
                // Only spans overlapping the box horizontally are drawn, after trimming both ends
                // to the box.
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
                    // Y2 is exclusive, so a span on row 7 pushes it to 8.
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
    protected int[] replicatedSrc;
    protected int replicatedStride;
    protected ISurfaceBuffer src;
    protected int sstride, dstride;
    protected IHasSurface surfaceSrc;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;
    /**
     * Maps a span onto the surface and draws it in stipple-width pieces. With sw = 8, a span
     * starting at stipple column 6 with width 12 draws 2 pixels, then 8, then 2.
     */
    public void execute(int x, int y, int width) {

        x += xBias;
        y += yBias;

        // The source row is fixed per span because every pixel shares y.
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            int pdst = y * dstride + x;
            int srcOff = yOriginInSrc * sstride + (xOriginInSrc >> 5);
            int srcBitOff = (xOriginInSrc & 0x1f);

            /* Draw leading partial sub-chunk */
            int width1 = copyWidth;

            // A nonzero bit offset draws the tail of the first word, starting at bit 31 -
            // srcBitOff and ending at bit 0 or when the width runs out.
            if (srcBitOff > 0) {
                int srcWord = srcRawStorage[srcOff++];
                for(int i = 1 << (31 - srcBitOff); i != 0 && width1 > 0; i >>>= 1, width1--) {
                    if((srcWord & i) != 0)
                        dstRawStorage[pdst] = reducedXor;
                    else
                        dstRawStorage[pdst] ^= reducedBgXor;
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
                        dstRawStorage[pdst] ^= reducedBgXor;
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
                        dstRawStorage[pdst] ^= reducedBgXor;
                    pdst++;
                }
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }
}
