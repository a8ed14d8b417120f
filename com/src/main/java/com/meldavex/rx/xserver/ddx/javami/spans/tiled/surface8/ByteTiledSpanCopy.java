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
 * A span-bash operation on GC tile. It uses System.arraycopy
 * to transfer data from source to destination.
 */
public class ByteTiledSpanCopy implements IGCOpsFillSpans {
    // destination parameters
    private IDDXDrawable          surfaceOwner;
    private ISurfaceBuffer            surfaceBuffer;
    private int                   dstPixelStride;
    private byte[]                   dstRawStorage;
    private int                   xBias, yBias;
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
     * True once colorizedSource matches the current tile; validate clears it on tile changes, so
     * the next fillSpans rebuilds it.
     */
    private boolean  replicated;

    // minimum width in pixels of a replicated tile scan-line
    private static final int REPLICATE = 512;
    // replicated source buffer; its data is array-copied to the destination
    private byte[] colorizedSource;
    /**
     * sw times a whole repeat count: always at least REPLICATE, a multiple of sw, and the row
     * stride of colorizedSource.
     */
    private int    colorizedWidth;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        compositeClip = gc.getBackedCompositeClip();

        if(surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            // Forces the replicated buffer to be rebuilt for the new tile.
            replicated = false;

            // change in source
            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = (IHasSurface)pixmap.getDDXDrawable();
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(
                gc.getTileStippleOrigin().x + patternShift.x,
                gc.getTileStippleOrigin().y +patternShift.y
            );
        }
    }

    /**
     *  copy the tile into the source buffer and replicate it so that
     *  one scan-line contains at least REPLICATE pixels
     */
    private void replicateTile() {
        // The source lock is held only while the tile is read; fillSpans calls this before taking
        // its own locks, so the locks never nest.
        try {
            // Acquire a drawing lock on the down-level surface to ascertain
            // that no drawing occurred directly to it
            surfaceSrc.acquireDrawingSurface();
            ISurfaceBuffer surface = surfaceSrc.getBuffer();

            // calculate the pixmap dimensions
            int replicateX = REPLICATE / sw + (REPLICATE % sw != 0 ? 1 : 0);
            colorizedWidth = sw * replicateX;
            colorizedSource = new byte[colorizedWidth * sh];

            // iterate
            sstride = surface.getStorageStride();
            // Rows are read through the tile's storage stride but stored packed at colorizedWidth.
            for(int h = 0; h < sh; ++h) {
                int rowOffset = h * colorizedWidth;
                for(int w = 0; w < sw; ++w) {
                    // copy source line to the colorized source
                    colorizedSource[rowOffset + w] = (byte)surface.get(h * sstride + w);
                }

                // now replicate
                for(int w = sw; w < colorizedWidth; w += sw) {
                    // Each pass copies the row's first sw bytes to the next slot; source and
                    // target ranges never overlap.
                    System.arraycopy(colorizedSource, rowOffset, colorizedSource, rowOffset + w, sw);
                }
            }

            // Set only after the whole buffer is built, so an exception leaves it false and the
            // next fill tries again.
            replicated = true;
        }
        finally {
            // Release the drawing locks acquired above
            surfaceSrc.releaseDrawingSurface();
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

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        // The buffer is built lazily here rather than in validate.
        if(!replicated) {
            replicateTile();
        }

        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // Acquire a drawing lock on the down-level surface to ascertain
            // that no drawing occurred directly to it
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();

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

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // go through all clipping rectangles
            for(Box box: compositeClip) {
                // intersect clip with span region
                spanIterator.rewind();
                // The iterator is rewound for each box so every box sees every span.
                fillClippedSpans(spanIterator, box);
            }

            // update damaged region, if any
            if(dirtyX1 != Integer.MAX_VALUE) {
                // The bounding box can cover undrawn pixels between clip boxes; intersecting it
                // with the clip in surface space trims them.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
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
     * Execute the copy
     */
    public void execute(int x, int y, int width) {
        int         xOriginInSrc;
        int         yOriginInSrc;
        int         copyWidth;
        int         pdst;

        // get origin coordinates
        x += xBias;
        y += yBias;

        // get row offset in source tile
        yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);

        // compute column offset in replicated source and dest offset
        xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, colorizedWidth);
        // Because colorizedWidth is a multiple of sw, an offset taken modulo it falls on the same
        // tile column: with sw=100 and width 600, 650 maps to 50, as 650 mod 100 does.
        pdst = (y * dstride) + x;

        // walk while there is span length
        while (width > 0) {
            // The first chunk runs to the end of the replicated row, and later chunks copy up to
            // colorizedWidth bytes each, so wide spans take few arraycopy calls.
            copyWidth = Math.min(width, colorizedWidth - xOriginInSrc);
            // The packed buffer uses colorizedWidth as its row stride, not sstride.
            System.arraycopy(
                colorizedSource, yOriginInSrc * colorizedWidth + xOriginInSrc,
                dstRawStorage, pdst, copyWidth
            );

            // go to next iteration
            pdst += copyWidth;
            width -= copyWidth;
            // Each chunk ends at the end of the row, so the next one starts at column 0.
            xOriginInSrc = 0;
        }
    }

    final static int CHUNK_SIZE = 32;
    final static int HIGH_ORDER_BIT = 1 << (CHUNK_SIZE - 1);
}
