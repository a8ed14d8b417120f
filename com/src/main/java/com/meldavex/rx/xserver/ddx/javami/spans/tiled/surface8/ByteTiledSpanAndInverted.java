/*
 * Fills spans with a tile pixmap on a byte-per-pixel surface, keeping in each destination byte
 * only the bits that the matching tile byte does not have. validate stores the GC's clip each time
 * and, on the first call or after tile changes, also the tile size, tile surface and pattern
 * origin. fillSpans acquires both surfaces and checks every span against every clip box. It hands
 * each clipped span to execute, which works through the tile in stripes no wider than the tile.
 * The written area is then reported as dirty. fillSpans depends on an earlier validate, because
 * the tile surface, pattern origin and clip are set only there.
 */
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
 * GXAndInverted
 */
public class ByteTiledSpanAndInverted implements IGCOpsFillSpans {

    /**
     * Taken from the drawable in each fillSpans; it acquires and releases the destination,
     * converts points and the clip to surface coordinates, and receives the dirty area.
     */
    private IDDXDrawable surfaceOwner; //Dst Drawable's Surface Owner
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    /**
     * Raw destination and tile arrays, read after the surfaces are acquired and indexed one byte
     * per pixel in execute.
     */
    private byte[] dstRawStorage;
    private byte[] srcRawStorage;
    /**
     * Surface position of the drawable's origin; adding it turns span coordinates into indices
     * into the surface array.
     */
    private int xBias;
    private int yBias;
    /**
     * Running bounding box of drawn spans in surface coordinates, with X2 and Y2 exclusive; its
     * MAX/MIN starting values mark an empty box.
     */
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
    private Region compositeClip;
    /**
     * Attributes that force validate to read the tile and its origin again.
     */
    private final static Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile,
                GCChangeAttributes.GCTileStipXOrigin,
                GCChangeAttributes.GCTileStipYOrigin);

    //Src Tile section

    private ISurfaceBuffer src;
    /**
     * sstride steps between tile rows, dstride between destination rows; dstride is copied from
     * the destination's pixel stride.
     */
    private int sstride;
    private int dstride;
    private IHasSurface surfaceSrc;
    /**
     * Tile dimensions; they limit stripe width and are passed to GC.computeOffset when the tile
     * column and row are found.
     */
    private int sw;
    private int sh;
    /**
     * GC tile origin plus the drawable's surface offset, kept in surface coordinates to match the
     * biased positions used in execute.
     */
    private Point patOriginInSrc;

    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;


    public ByteTiledSpanAndInverted() {}

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The clip is refreshed on every call, even when the tile is left as cached.
        compositeClip = gc.getBackedCompositeClip();

        // The tile fields are read again only on the first validate or after a tile or
        // tile-stipple origin change. Otherwise the cached values are kept.
        if(surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getTilePixmap();
            assert(pixmap != null);
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // The drawable's offset in its surface moves the tile origin into surface coordinates.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /*
    *  Returns the distance WRT in surface drawable coordinates distance from (0,0) of the Drawable to that Drawables surface.*/
    private Point getDstOriginToSurfaceOffset(GC gc) {
        //Compute the translated offset by applying the drawable's offset to the gc's offset
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        // A zero rectangle at (0,0), once translated, carries only the drawable's surface offset.
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    /**
     * validate must already have run, because surfaceSrc, compositeClip and patOriginInSrc come
     * from it. The source and then the destination are acquired, and both are released in finally.
     */
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            //-------These will change based on the Pattern Used---------//
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            srcRawStorage = (byte[]) src.getRawStorage();
            //---------------------------------------------------------//


            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            // Used in execute as the byte step from one destination row to the next.
            dstride = dstPixelStride;

            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // The iterator is rewound for each box, because fillClippedSpans consumes it; each box
            // draws only its own part of each span.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }


            // The union box may cover area outside the clip when the clip boxes are apart, so it
            // is intersected with the clip before the surface is marked dirty.
            if(dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();
        }
    }

    /**
     * Clips spans to one box: the row must lie in [Y1, Y2), and columns are cut to [X1, X2).
     * Example: a span at x=2 of width 6 with X1=4, X2=20 becomes x=4, lastCol=8, width 4. A span
     * that ends exactly at X1 gives width 0, and execute then copies nothing.
     */
    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int row = spanIterator.getY();
            if (row >= box.getY1() && row < box.getY2()) {
                int x = spanIterator.getX();
                int lastCol = x + spanIterator.getWidth();
                if (lastCol >= box.getX1() && x < box.getX2()) {
                    if(x < box.getX1())
                        x = box.getX1();
                    if(lastCol > box.getX2())
                        lastCol = box.getX2();

                    int biasRow = row + yBias;
                    int biasCol = x + xBias;
                    int biasLastCol = lastCol + xBias;

                    if (dirtyX1 > biasCol) dirtyX1 = biasCol;
                    if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
                    if (dirtyY1 > biasRow) dirtyY1 = biasRow;
                    // Y2 is kept one past the lowest row drawn: a single span on biased row 9
                    // gives Y1=9 and Y2=10.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    int width = lastCol - x;

                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }


    /**
     * Takes drawable coordinates and adds the bias itself. The tile row is found once, and the
     * tile column is found again each time a stripe reaches the tile's right edge.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Limits each pass to the rest of the tile row. Example: with sw=4, xOriginInSrc=1 and
            // width=5, the first pass copies 3 pixels and leaves 2 for the next pass.
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            // One byte per pixel, row-major: y=2, x=7 and dstride 100 give 207.
            int pdst = (y * dstride) + x;
            int psrc = (yOriginInSrc * sstride) + xOriginInSrc;

            //Copy Width pixels of this stripe of tile pattern
            for(int w = copyWidth; w > 0; w--) {
                // ~ widens the tile byte to int before inverting it, and &= narrows the result
                // back to a byte. dst 0x0C with tile 0x0A gives 0x0C & 0xF5 = 0x04, so only the
                // destination bits the tile lacks are kept.
                dstRawStorage[pdst] &= ~(srcRawStorage[psrc]);//Based on GC function...
                pdst++;
                psrc++;
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }






}
