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

/**
 * The 16-bit tiled span operator that clears the destination pixels.
 */
public class ShortTiledSpanClear implements IGCOpsFillSpans
{
    // instance state
    private IDDXDrawable   surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int            dstPixelStride;
    private short[]        dstRawStorage;
    private int            xBias;
    private int            yBias;
    private int            dirtyX1;
    private int            dirtyX2;
    private int            dirtyY1;
    private int            dirtyY2;
    private Region         compositeClip;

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
     * Pointer to source tile.
     */
    private short[] srcRawStorage;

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

        // The tile state is rebuilt on the first validate, while surfaceSrc is still null, or when
        // the tile or either tile-stipple origin changed. Otherwise the cached size, surface
        // and origin are kept.
        if (this.surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))
        {
            Pixmap pixmap = gc.getTilePixmap();
            // This is only checked when assertions are enabled. Without them, a null tile pixmap
            // fails on the next line.
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            Point patternShift = getDstOriginToSurfaceOffset(gc);

            // The GC tile origin is moved into surface coordinates, the same space execute works
            // in after biasing. Example: origin (3, 5) on a drawable whose origin maps to surface
            // (100, 20) gives (103, 25).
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
            // Both surfaces are acquired before their raw storage is read. The finally block
            // releases both, even when drawing throws.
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

            // The dirty bounds start as an empty sentinel. If dirtyX1 is still MAX_VALUE after all
            // boxes, no span was drawn and no dirty region is reported.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;


            // Every clip box walks the whole span list again from the start. A span crossing
            // several boxes is drawn once per box, each time clipped to that box.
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
                // The box is half-open: dirtyX2 and dirtyY2 are exclusive. It bounds all drawn
                // spans, so it is cut back to the clip to drop the gaps between clip boxes.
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
        // A span is skipped unless its y lies in the box's half-open range [Y1, Y2).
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
            // x2 is exclusive.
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
                // Example: a span at x 5 with width 10 covers [5, 15). In a box [8, 12) it becomes
                // [8, 12), and n is 4.
                x1 = box.getX1();
            }
            if (x2 > box.getX2())
            {
                x2 = box.getX2();
            }

            // Surface coordinates are used here only for dirty tracking. execute is passed the
            // unbiased x1 and y and applies the bias itself.
            int bY = y + yBias;
            int bX1 = x1 + xBias;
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
                // The bottom is stored one past the row, so the dirty box stays exclusive there.
                dirtyY2 = bY+1;
            }

            // draw clipped span
            final int n = x2 - x1;

            execute(x1, y, n);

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

        // The span is split at the tile's right edge, so each pass writes at most sw -
        // xOriginInSrc pixels; that is 3 when sw is 8 and the offset is 5. The loop only advances
        // while computeOffset returns less than sw.
        while(n > 0)
        {
            final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);

            int corender = Math.min(n, sw - xOriginInSrc);

            // The destination index is row-major, with the pixel stride as the row length in
            // shorts.
            int pdst = y * dstride + x;
            int psrc = yOriginInSrc * sstride + xOriginInSrc;

            for(int i=corender; i>0; i--, pdst++, psrc++)
            {
                // Every destination pixel becomes 0. The tile position only decides where the span
                // is split into chunks.
                this.dstRawStorage[pdst] = 0;
            }

            n -= corender;
            x += corender;
        }
    }
}
