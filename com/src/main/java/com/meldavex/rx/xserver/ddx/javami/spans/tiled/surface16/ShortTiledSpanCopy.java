/*
 * Fills 16-bit spans by copying pixels from a tile pixmap that repeats across the destination.
 * validate stores the composite clip and, when the tile or its origin changes, the tile size, tile
 * surface and pattern origin, and clears the replicated flag. fillSpans then builds a widened copy
 * of the tile rows if needed, acquires both surfaces and walks every clip box over every span.
 * fillClippedSpans clips each span, grows a dirty bounding box and passes the span to execute,
 * which copies runs with System.arraycopy. At the end the dirty box, cut to the clip, is reported
 * to the destination.
 */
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

public class ShortTiledSpanCopy implements IGCOpsFillSpans
{
    // instance state
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short[] dstRawStorage;
    private int xBias;
    private int yBias;
    /**
     * Bounding box in surface coordinates of the pixels written during one fillSpans call; x2 and
     * y2 are exclusive, and all four are reset to sentinels at the start of each call.
     */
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
     * Minimum width in pixels that each widened tile row reaches, so execute can copy long runs at
     * once. For sw = 100, replicateX = 1 + 5 = 6 and lw = 600; for sw = 128, replicateX = 4 and lw
     * = 512.
     */
    private static final int REPLICATE = 512;


    /**
     * patPixels holds sh rows of lw pixels each and is valid only while replicated is true.
     */
    private boolean replicated;
    private short[] patPixels;
    private int lw;

    /**
     * Chunk size for rendering.
     */
    static final int CHUNK_SIZE = 32;

    /**
     * The high-order bit of an int.
     */
    static final int HIGH_ORDER_BIT = 0x80000000;


    public ShortTiledSpanCopy()
    {
    }


    /**
     * {@inheritDoc}
     *
     * @param gc
     * @param stateChanges
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
    {
        // Taken on every validate, because clip changes are not in STIPPLE_FILL_SET.
        compositeClip = gc.getBackedCompositeClip();

        // Tile state is rebuilt on the first validate, while surfaceSrc is still null, or when the
        // tile or either origin changed.
        if (this.surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))
        {
            // Makes the next fillSpans rebuild patPixels from the new tile.
            replicated = false;

            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();


            // Converting an empty rectangle at (0,0) gives the drawable origin in surface
            // coordinates, so the pattern origin matches the biased x and y used in execute.
            Point patternShift = getDstOriginToSurfaceOffset(gc);

            this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x+patternShift.x, gc.getTileStippleOrigin().y+patternShift.y);
        }
    }

    /**
     * Reads the tile through surface.get while the source is acquired; the finally block releases
     * it even if a read throws.
     */
    private void replicateTile()
    {
        try
        {
            surfaceSrc.acquireDrawingSurface();

            ISurfaceBuffer surface = surfaceSrc.getBuffer();

            // Rounds REPLICATE / sw up, so lw is a whole number of tiles and is at least
            // REPLICATE.
            final int replicateX = (REPLICATE % sw != 0 ? 1 : 0) + (REPLICATE / sw);

            this.lw = sw * replicateX;
            this.patPixels = new short[lw*sh];
            this.sstride = surface.getStorageStride();

            // compose the source pattern.  Each tile row is repeated horizontally until it
            // covers at least REPLICATE pixels.
            for(int destY=0; destY < sh; destY++)
            {
                final int destRow = destY * lw;

                // copy source
                for(int destX=0; destX < sw; destX++)
                {
                    // Row destY of the source starts at destY * sstride, while the same row in
                    // patPixels starts at destY * lw.
                    this.patPixels[destRow+destX] = (short) surface.get(destY * sstride + destX);
                }

                // duplicate horizontally
                for(int destX=sw; destX < this.lw; destX+=sw)
                {
                    // Each copy repeats the first sw pixels of the row into the next slot; because
                    // lw is a multiple of sw, the last slot ends exactly at the row end.
                    System.arraycopy(patPixels, destRow, patPixels, destRow+destX, sw);
                }
            }

            this.replicated = true;

        } finally
        {
            surfaceSrc.releaseDrawingSurface();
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
        // Runs before the try block because replicateTile acquires and releases the source surface
        // itself.
        if (!replicated)
        {
            replicateTile();
        }

        this.surfaceOwner = pDraw.getDDXDrawable();

        try
        {
            // Both surfaces stay acquired for the whole fill; the finally block releases them in
            // reverse order.
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();

            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();

            // The surface position of the drawable origin, added to drawable coordinates for
            // drawing and for dirty tracking.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // If no span survives clipping, dirtyX1 stays at MAX_VALUE and no dirty region is
            // reported.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;


            // Each clip box rescans every span from the start via rewind, so the work grows with
            // boxes times spans.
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
                // The bounding box can cover gaps between clip boxes; intersecting it with the
                // clip in surface coordinates limits the report to clip area.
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
        while (spanIterator.isCurrentSpanValid())
        {
            // Rows are half-open: a span at y equal to box.getY2() is skipped.
            int y = spanIterator.getY();
            // #1 Clip in Y
            if (y < box.getY1() || y >= box.getY2())
            {
                spanIterator.advanceToNextSpan();
                continue;
            }

            // A span ending exactly at box.getX1() passes this test; clamping then gives n = 0, so
            // execute copies nothing, though the dirty bounds still grow.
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
            if (x2 > box.getX2())
            {
                x2 = box.getX2();
            }

            // dirtyY2 is kept exclusive, hence bY + 1.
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
                dirtyY2 = bY+1;
            }

            // draw clipped span
            final int n = x2 - x1;

            // Coordinates are passed unbiased; execute adds xBias and yBias itself.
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
        // The phase is taken within the widened row of length lw rather than sw, so one arraycopy
        // can cover several tile widths.
        int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, this.lw);


        // Index into the destination storage, using the pixel stride as the row length.
        int dstOff= y * dstride + x;

        while(n > 0)
        {
            // The first run stops at the end of the widened row. For lw = 600, start phase 550 and
            // n = 700, the runs are 50, 600 and 50.
            final int corender = Math.min(n, this.lw - xOriginInSrc);

            System.arraycopy(patPixels, yOriginInSrc * lw + xOriginInSrc, dstRawStorage, dstOff, corender);

            dstOff+=corender;
            n-=corender;
            // Later runs start at the row's first pixel, which follows pixel lw - 1 in the
            // repeating pattern.
            xOriginInSrc=0;
        }
    }
}
