/*
 * Fills spans with a tile pixmap on a byte-per-pixel surface, setting each destination byte to the
 * tile byte ANDed with the inverse of the old destination byte. validate stores the clip on every
 * call, and the tile geometry and pattern origin on the first call or when the tile attributes
 * change. fillSpans acquires both surfaces and rescans all spans for each clip box. It passes each
 * clipped span to execute, which works in stripes limited to the tile width. The bounding box of
 * the drawn area, cut back to the clip, is then marked dirty. validate has to come before
 * fillSpans, since the tile surface, pattern origin and clip are set only there.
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
 * GXAndReverse
 */
public class ByteTiledSpanAndReverse implements IGCOpsFillSpans {

    /**
     * Set from the drawable in each fillSpans and used to acquire and release the destination,
     * convert to surface coordinates and receive the dirty region.
     */
    private IDDXDrawable surfaceOwner; //Dst Drawable's Surface Owner
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    /**
     * Byte arrays of the destination and tile, taken after each surface is acquired; execute
     * treats each element as one pixel.
     */
    private byte[] dstRawStorage;
    private byte[] srcRawStorage;
    /**
     * Where the drawable's (0,0) lies in its surface; spans are shifted by this amount before
     * indexing and before dirty tracking.
     */
    private int xBias;
    private int yBias;
    /**
     * Bounding box of everything drawn in one fillSpans, in surface coordinates with exclusive X2
     * and Y2; dirtyX1 left at MAX_VALUE means no span was drawn.
     */
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
    private Region compositeClip;
    /**
     * A change to any of these attributes makes validate reload the tile and its origin.
     */
    private final static Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(GCChangeAttributes.GCTile,
                GCChangeAttributes.GCTileStipXOrigin,
                GCChangeAttributes.GCTileStipYOrigin);

    //Src Tile section
    private ISurfaceBuffer src;
    /**
     * Row steps in bytes: sstride for the tile storage, dstride for the destination, taken from
     * its pixel stride.
     */
    private int sstride;
    private int dstride;
    private IHasSurface surfaceSrc;
    /**
     * Tile size; it sets where each stripe ends and is passed to GC.computeOffset when the tile
     * column and row are found.
     */
    private int sw;
    private int sh;
    /**
     * Tile-stipple origin in surface coordinates, built by adding the drawable's surface offset to
     * the GC origin.
     */
    private Point patOriginInSrc;


    static final int CHUNK_SIZE = 32;
    static final int HIGH_ORDER_BIT = 0x80000000;


    public ByteTiledSpanAndReverse() {
    }

    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // The composite clip is read again on every validate, while the tile state may stay
        // cached.
        compositeClip = gc.getBackedCompositeClip();

        // The cached tile state is refreshed only on the first validate or when a tile or
        // tile-stipple origin attribute changes.
        if(surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getTilePixmap();
            assert(pixmap != null);
            sw = pixmap.getWidth();
            sh = pixmap.getHeight();
            surfaceSrc = pixmap.getDDXDrawable();

            // Surface offset of the drawable; adding it aligns the pattern origin with the biased
            // positions in execute.
            Point patternShift = getDstOriginToSurfaceOffset(gc);
            patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x,gc.getTileStippleOrigin().y + patternShift.y);
        }
    }

    /*
    *  Returns the distance WRT in surface drawable coordinates distance from (0,0) of the Drawable to that Drawables surface.*/
    private Point getDstOriginToSurfaceOffset(GC gc) {
        //Compute the translated offset by applying the drawable's offset to the gc's offset
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
        // A zero rectangle at (0,0), after translation, gives just the drawable's position in its
        // surface.
        return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }


    /**
     * Requires an earlier validate, which sets surfaceSrc, compositeClip and patOriginInSrc. Both
     * surfaces are held for the whole fill and released in finally.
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
            // Serves as the row stride in execute's destination index.
            dstride = dstPixelStride;

            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Rewinding for each box lets every clip box see all spans; spans and parts of spans
            // outside the box are skipped.
            for(Box box : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, box);
            }


            // The box can cover space between separate clip boxes, so intersecting it with the
            // surface-space clip limits the dirty area to pixels that could have been written.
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
     * Cuts each span to one box: rows outside [Y1, Y2) are skipped and columns are limited to [X1,
     * X2). Example: x=10 and width 20 with X1=0, X2=25 become x=10, lastCol=25, width 15. A span
     * that ends exactly at X1 passes the test with width 0, and execute then writes nothing.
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
                    // Y2 stays exclusive: spans on biased rows 3 and 5 leave Y1=3 and Y2=6.
                    if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;

                    int width = lastCol - x;

                    execute(x, row, width);
                }
            }

            spanIterator.advanceToNextSpan();
        }
    }

    /**
     * Takes drawable coordinates and applies the bias here. The tile row is found once per span,
     * and a new tile column is found at each stripe.
     */
    public void execute(int x, int y, int width) {
        x += xBias;
        y += yBias;
        int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
            int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Keeps each copy inside the tile row. Example: with sw=16, xOriginInSrc=10 and
            // width=20, the first stripe is 6 pixels wide and 14 remain for the next pass.
            int copyWidth = Math.min(width, sw - xOriginInSrc);
            // Row-major index, one byte per pixel: y=5, x=4 and dstride 320 give 1604.
            int pdst = (y * dstride) + x;
            int psrc = (yOriginInSrc * sstride) + xOriginInSrc;

            //Copy Width pixels of this stripe of tile pattern
            for(int w = copyWidth; w > 0; w--) {
                // The old destination is inverted as an int and ANDed with the tile, then cast
                // back to a byte. Tile 0x0A with dst 0x0C gives 0x0A & 0xF3 = 0x02, keeping the
                // tile bits that were not already set in the destination.
                dstRawStorage[pdst] = (byte) (srcRawStorage[psrc] & ~dstRawStorage[pdst]);//Based on GC function...
                pdst++;
                psrc++;
            }

            width -= copyWidth;
            x += copyWidth;
        }
    }

}
