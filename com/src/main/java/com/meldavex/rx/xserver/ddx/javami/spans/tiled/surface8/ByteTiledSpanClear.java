package com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface8;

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
 * Tiled span fill onto 8-bit surfaces that clears the destination
 * pixels covered by the spans.
 */
public class ByteTiledSpanClear implements IGCOpsFillSpans {
    // destination parameters
    private IDDXDrawable          surfaceOwner;
    private ISurfaceBuffer            surfaceBuffer;
    private int                   dstPixelStride;
    private byte[]                   dstRawStorage;
    private byte[]                   srcRawStorage;
    /**
     * Surface position of the destination drawable's origin, set on every fillSpans; execute
     * shifts each span by it.
     */
    private int                   xBias, yBias;
    /**
     * Dirty bounds in surface coordinates, with X2 and Y2 exclusive; reset to sentinels at the
     * start of every fillSpans.
     */
    private int                   dirtyX1, dirtyX2, dirtyY1, dirtyY2;
    private Region compositeClip;

    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
        GCChangeAttributes.GCTile,
        GCChangeAttributes.GCTileStipXOrigin,
        GCChangeAttributes.GCTileStipYOrigin
    );

    // source parameters
    private ISurfaceBuffer src;
    private int sstride, dstride;
    private IHasSurface surfaceSrc;
    private int sw, sh;
    private Point patOriginInSrc;

    /**
     * Tile size, tile surface and pattern origin are reloaded only on the first call or when the
     * tile or tile/stipple origin changes; the composite clip is refreshed on every call.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        compositeClip = gc.getBackedCompositeClip();

        if(surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // change in source
            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = (IHasSurface)pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            // The pattern origin is kept in surface coordinates so execute can use it with biased
            // x and y; tile origin (3,4) on a drawable at surface (100,50) gives (103,54).
            patOriginInSrc = new Point(
                gc.getTileStippleOrigin().x + patternShift.x,
                gc.getTileStippleOrigin().y +patternShift.y
            );
        }
    }

    /**
     * Make an point (x, y) that are the coordinates of the translated
     * offset of the destination drawable's origin in the destination surface
     *
     */
    private Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    /**
     * Needs validate to have run so that surfaceSrc and compositeClip are set. The source lock is
     * taken before the destination lock, and both are released in finally even when drawing
     * throws.
     */
    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // Acquire a drawing lock on the down-level surface to ascertain
            // that no drawing occurred directly to it
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            srcRawStorage = (byte[])src.getRawStorage();

            // acquire drawing lock for the destination surface
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (byte[])surfaceBuffer.getRawStorage();

            // obtain translation to apply to the dst origin in target surface
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Sentinels mean nothing was drawn; if no span survives clipping, dirtyX1 stays
            // MAX_VALUE and no region is dirtied.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // go through all clipping rectangles
            for(Box box: compositeClip) {
                // intersect clip with span region
                spanIterator.rewind();
                // The iterator is rewound for each box so every box sees every span; a span
                // crossing several boxes is drawn piece by piece.
                fillClippedSpans(spanIterator, box);
            }

            // update damaged region, if any
            if(dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The bounding box can cover undrawn pixels between clip boxes; intersecting it
                // with the clip in surface space trims them.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            // Release the drawing locks acquired above
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        int         width;
        int         x, xStart, xEnd, y;

        while(spanIterator.isCurrentSpanValid()) {
            // get current span ordinate
            y = spanIterator.getY();

            // if span line is within box, render it
            if (y >= box.getY1() && y < box.getY2()) {
                x = spanIterator.getX();
                // This "width" is the exclusive end x, not a length: x=5 with span width 10 gives
                // 15.
                width = x + spanIterator.getWidth();

                // is the span visible within box?
                if(width >= box.getX1() && x < box.getX2()) {
                    xStart = x;
                    // xEnd is the span end, clamped below to the box; span 5..15 in box 8..12
                    // draws 4 pixels starting at 8.
                    xEnd = x + (width - x);
                    if(xStart < box.getX1()) xStart = box.getX1();
                    if(xEnd > box.getX2()) xEnd = box.getX2();

                    // update bounding box for invalidation
                    int biasedy = y + yBias;
                    int biasedStart = xStart + xBias;
                    int biasedEnd = xEnd + xBias;
                    if(dirtyX1 > biasedStart) dirtyX1 = biasedStart;
                    if(dirtyX2 < biasedEnd) dirtyX2 = biasedEnd;
                    if(dirtyY1 > biasedy) dirtyY1 = biasedy;
                    // Y2 is exclusive, hence the +1.
                    if(dirtyY2 <= biasedy) dirtyY2 = biasedy+1;

                    // go to execute
                    execute(xStart, y, (xEnd - xStart));
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * x and y arrive in drawable coordinates and are moved to surface coordinates; the span is
     * walked in pieces that each stop at the tile's right edge.
     */
    public void execute(int x, int y, int width) {
        int         xOriginInSrc;
        int         yOriginInSrc;
        int         copyWidth;
        int         psrc;
        int         pdst;

        int wl;

        // get origin coordinates
        x += xBias;
        y += yBias;

        // get row offset in source tile
        yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // walk while there is span length
        while (width > 0) {
            // copyWidth stays positive and the loop ends only while computeOffset returns a value
            // in [0, sw); with sw=8, offset 5 and width 10 the pieces are 3 then 7.
            xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            copyWidth = Math.min(width, sw - xOriginInSrc);
            // One byte per pixel, so a row starts at y times the pixel stride.
            pdst = (y * dstride) + x;
            psrc = (yOriginInSrc * sstride) + xOriginInSrc;

            // clear a pixel line
            wl = copyWidth;
            // Zero is written whatever the tile holds; the tile only sets where each piece ends.
            while(wl > 0) {
                dstRawStorage[pdst++] = 0;
                --wl;
                ++psrc;
            }

            // go to next iteration
            width -= copyWidth;
            x += copyWidth;
        }
    }

    final static int CHUNK_SIZE = 32;
    final static int HIGH_ORDER_BIT = 1 << (CHUNK_SIZE - 1);
}
