/*
 * Fills spans on a 16-bit surface from a tiling pixmap, setting each destination pixel to NOT tile
 * OR NOT dst, which equals NOT (tile AND dst), so a bit clears only where both inputs have it set.
 * validate caches the clip, the tile's size and surface, and the tile origin in surface
 * coordinates, and fillSpans reads these, so validate must be called first. fillSpans locks both
 * surfaces, runs every span through fillClippedSpans once per clip box, and execute combines tile
 * and destination pixels in the raw short arrays. The bounds of written pixels are reported to the
 * destination as a dirty region before release.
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

import java.util.EnumSet;
import java.util.Set;

public class ShortTiledSpanNand implements IGCOpsFillSpans {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private short [] dstRawStorage;
    private short [] srcRawStorage;
    /**
     * Surface position of the drawable's origin, added to every span coordinate before indexing
     * the destination.
     */
    private int xBias;
    private int yBias;
    /**
     * Running bounds of written pixels in surface coordinates; X2 and Y2 are exclusive and each
     * fillSpans starts them empty.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
    /**
     * Any of these attribute changes makes validate reload the tile and recompute its origin.
     */
    private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
            GCChangeAttributes.GCTile,
            GCChangeAttributes.GCTileStipXOrigin,
            GCChangeAttributes.GCTileStipYOrigin);
    
    private ISurfaceBuffer src;
    private int sstride;
    private int dstride;
    private IHasSurface surfaceSrc;
    private int sw;
    private int sh;
    /**
     * Tile origin in destination surface coordinates, the reference for wrapping span positions
     * into the tile.
     */
    private java.awt.Point patOriginInSrc;
    
    static final int CHUNK_SIZE = 32; //32-bit chunks
    static final int HIGH_ORDER_BIT = 0x80000000;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        this.compositeClip = gc.getBackedCompositeClip();
        // Tile data is reloaded only on first use or on a tile or origin change; the clip above is
        // updated every time.
        if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
            Pixmap pixmap = gc.getTilePixmap();
            assert pixmap != null;
            this.sw = pixmap.getWidth();
            this.sh = pixmap.getHeight();
            this.surfaceSrc = pixmap.getDDXDrawable();

            // Adding the drawable's surface offset expresses the origin in the biased coordinates
            // execute uses.
            java.awt.Point patternShift = this.getDstOriginToSurfaceOffset(gc);
            this.patOriginInSrc = new java.awt.Point(gc.getTileStippleOrigin().x + patternShift.x,
                    gc.getTileStippleOrigin().y + patternShift.y);
        }
     }

    private java.awt.Point getDstOriginToSurfaceOffset(GC gc) {
        XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0),gc);
        return new java.awt.Point(dstBorderOffset.getX(), dstBorderOffset.getY());
    }

    @Override
    public void fillSpans(Drawable pDraw, SpanIterator spanIterator,
            boolean fSorted) {
        surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceSrc.acquireDrawingSurface();
            src = surfaceSrc.getBuffer();
            sstride = src.getStorageStride();
            srcRawStorage = (short [])src.getRawStorage();
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstride = dstPixelStride;
            dstRawStorage = (short [])surfaceBuffer.getRawStorage();
            java.awt.Point p = surfaceOwner.convertPointToSurface(new java.awt.Point());
            xBias = p.x;
            yBias = p.y;
            // MAX_VALUE left in dirtyX1 signals that no pixel was written, which skips the
            // dirty-region report.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            // Every clip box needs a full pass over the spans, so the iterator is rewound before
            // each one.
            for (Box compositeClip2 : compositeClip) {
                spanIterator.rewind();
                fillClippedSpans(spanIterator, compositeClip2);
            }
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(
                        new Box(this.dirtyX1, this.dirtyY1,
                                this.dirtyX2, this.dirtyY2));
                // Gaps between clip boxes can fall inside the bounding box, so it is intersected
                // with the clip first.
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(this.compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
            surfaceSrc.releaseDrawingSurface();         
        }

     }

    private void fillClippedSpans(SpanIterator spanIterator, Box box) {
        while (spanIterator.isCurrentSpanValid()) {
            int y = spanIterator.getY();
            if (y >= box.getY1() && y < box.getY2()) {
                int x = spanIterator.getX();
                int pixelEndPosition = x + spanIterator.getWidth();
                // Example: span x=2 width 10 with box x1=5 x2=8 becomes x=5, end 8, width 3; a
                // span ending exactly at x1 leaves width 0 and writes nothing but still widens the
                // bounds.
                if (pixelEndPosition >= box.getX1() && x < box.getX2()) {
                    if (x < box.getX1())
                        x = box.getX1();
                    if (pixelEndPosition > box.getX2())
                        pixelEndPosition = box.getX2();

                    int dirtyY = y + yBias;
                    int dirtyX1 = x + xBias;
                    int dirtyX2 = pixelEndPosition + xBias;
                    if (this.dirtyX1 > dirtyX1)
                        this.dirtyX1 = dirtyX1;
                    if (this.dirtyX2 < dirtyX2)
                        this.dirtyX2 = dirtyX2;
                    if (this.dirtyY1 > dirtyY)
                        this.dirtyY1 = dirtyY;
                    // Exclusive bottom edge: a span on row 4 raises Y2 to at least 5.
                    if (this.dirtyY2 <= dirtyY)
                        this.dirtyY2 = dirtyY + 1;

                    int width = pixelEndPosition - x;
                    execute(x, y, width);
                }
            }
            spanIterator.advanceToNextSpan();
        }
    }

    public void execute(int x, int y, int width) {
        x = x + xBias;
        y = y + yBias;
        
		// The tile row is fixed for the whole span, since all its pixels share y.
		int yOriginInSrc = GC.computeOffset(y, this.patOriginInSrc.y, this.sh);
		// Copy the span in pieces, each ending at the right edge of the tile
		while (width > 0) {
			int xOriginInSrc = GC.computeOffset(x, this.patOriginInSrc.x, this.sw);
			// Each piece stops at the tile's right edge; with sw=8, offset 5 and width 10 the
			// pieces are 3 and 7, which relies on the offset lying in [0, sw).
			int xLeft = Math.min(width, this.sw - xOriginInSrc);
			for (int pdst = y * dstride + x, psrc = yOriginInSrc * sstride + xOriginInSrc, 
				nConsecutivePixels = xLeft; nConsecutivePixels > 0; nConsecutivePixels--, pdst++, psrc++) {
				 // Both operands are widened to int before the complements, and the cast keeps the
				 // low 16 bits.
				 dstRawStorage[pdst] = (short)(~srcRawStorage[psrc] | ~dstRawStorage[pdst]);
			}
			width -= xLeft;
			x += xLeft;
		}
		        
    }
    
}
