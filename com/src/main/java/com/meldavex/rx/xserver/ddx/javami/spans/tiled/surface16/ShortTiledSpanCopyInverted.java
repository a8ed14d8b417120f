package com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface16;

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

public class ShortTiledSpanCopyInverted implements IGCOpsFillSpans
{
    // instance state
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    private short[] srcRawStorage;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;

    /**
     * Attributes whose change forces the tile state to be refreshed.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);

	// state set up when validate is called.

    /**
     * The source surface buffer.
     */
    private ISurfaceBuffer src;

    /**
     * Stride of source.
     */
    private int sstride;

    /**
     * Stride of destination.
     */
    private int dstride;

    /**
     * Surface intf
     */
    private IHasSurface surfaceSrc;

    /**
     * Width of tile.
     */
    private int sw;

    /**
     * Height of tile.
     */
    private int sh;

    /**
     * Origin of the tile within the source surface.
     */
    private Point patOriginInSrc;


    /**
     * Chunk size for rendering.
     */
    static final int CHUNK_SIZE = 32;

    /**
     * The high-order bit of an int.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;

    /**
     * {@inheritDoc}
     *
     * @param gc
     * @param stateChanges
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
    {
        this.compositeClip = gc.getBackedCompositeClip();

        // The tile size, surface and origin are refreshed only on the first validate or when the
        // tile or a tile-stipple origin changed.
        if (this.surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))
        {
            Pixmap pixmap = gc.getTilePixmap();
            // This is checked only with assertions enabled.
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();


            Point patternShift = getDstOriginToSurfaceOffset(gc);

            // The tile origin is shifted into surface coordinates to match the biased x and y in
            // execute. Example: origin (3, 5) with the drawable origin at surface (100, 20) gives
            // (103, 25).
            this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x+patternShift.x, gc.getTileStippleOrigin().y+patternShift.y);
        }
    }

    private Point getDstOriginToSurfaceOffset(GC gc)
    {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    /**
     * {@inheritDoc}
     *
     * @param pDraw
     * @param spanIterator
     * @param fSorted
     */
    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted)
    {
        this.surfaceOwner = pDraw.getDDXDrawable();

        try
        {
            // Source and destination are both acquired before raw storage is read. The finally
            // block releases both, even if drawing throws.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            this.srcRawStorage = (short[]) src.getRawStorage();

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // MAX_VALUE left in dirtyX1 after all boxes means no span was drawn, so no dirty
            // region is sent.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;


            // The span list is replayed from the start for every clip box. A span crossing several
            // boxes is drawn piecewise, once per box.
            for ( Box box : compositeClip )
            {
                // rewind span
                spanIterator.rewind();

                // draw all spans in one box
                fillClippedSpans(spanIterator, box);
            }

            // notify dirty
            if (dirtyX1 != Integer.MAX_VALUE)
            {
                // x2 and y2 are exclusive. The bounding box is intersected with the clip so gaps
                // between boxes are not marked dirty.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally
        {
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }

    /**
     * Draw spans with in one clip box.
     *
     * @param spanIterator
     * @param box
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box)
    {
        // Only spans with y in the box's half-open range [Y1, Y2) are drawn.
        while (spanIterator.isCurrentSpanValid())
        {
            int y = spanIterator.getY();
            // #1 Clip in Y
            if (y < box.getY1() || y >= box.getY2())
            {
                spanIterator.advanceToNextSpan();
                continue;
            }

            int x1 = spanIterator.getX();
            int x2 = x1 + spanIterator.getWidth();
            // #1 Clip in X
            if (x2 < box.getX1() || x1 >= box.getX2())
            {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // apply clip
            if (x1 < box.getX1())
            {
                x1 = box.getX1();
            }
            // Example: a span [5, 15) clipped to a box [8, 12) becomes [8, 12), so n is 4.
            if (x2 > box.getX2())
            {
                x2 = box.getX2();
            }

            int bY = y + yBias;
            int bX1 = x1 + xBias;
            // These biased values are for dirty tracking only; execute receives unbiased
            // coordinates and biases them itself.
            int bX2 = x2 + xBias;

            // notify dirty
            if (dirtyX1 > bX1)
            {
                dirtyX1 = bX1;
            }
            if (dirtyX2 < bX2)
            {
                dirtyX2 = bX2;
            }
            if (dirtyY1 > bY)
            {
                dirtyY1 = bY;
            }
            if (dirtyY2 <= bY)
            {
                // Kept one past the last row so the dirty box bottom stays exclusive.
                dirtyY2 = bY+1;
            }

            // draw clipped span
            final int n = x2 - x1;

            execute(x1, y, n );

            // next...
            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Perform the operation pointwise.
     *
     * @param x - destination
     * @param y - destination
     * @param n - number of pixels
     */
    public void execute(int x, int y, int n)
    {
        // bias in dest
        x += xBias;
        y += yBias;

        // this is where we start to work in the source.  The Y coordinate is effectly
        // constant for duration of rendering so compute it here.
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // Each pass stops at the tile's right edge. With sw 8 and offset 5 it draws 3 pixels, then
        // continues from the next tile column. Progress requires computeOffset to return less than
        // sw.
        while(n > 0)
        {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

            final int corender = Math.min(n, sw - xOriginInSrc);

            int pdst = y * dstride + x;
            // Source rows are addressed with the source storage stride, and destination rows with
            // the destination pixel stride.
            int psrc = yOriginInSrc * sstride + xOriginInSrc;

            for(int i=corender; i>0; i--, pdst++, psrc++)
            {
                // The destination pixel is the bitwise complement of the tile pixel. The cast
                // keeps the low 16 bits of the promoted int, so 0x0000 becomes 0xFFFF.
                this.dstRawStorage[pdst] = (short) ~this.srcRawStorage[psrc];
            }

            n -= corender;
            x += corender;
        }
    }
}
