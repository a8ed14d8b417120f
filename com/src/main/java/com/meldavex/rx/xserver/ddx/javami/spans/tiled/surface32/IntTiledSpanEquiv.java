/*
 * Fills spans of a drawable with a tiled pattern, combining each 32-bit tile pixel with the
 * destination pixel as ~(src ^ dst). validate must run before fillSpans: it stores the composite
 * clip every time, and it stores the tile's size, surface and surface-space origin when the tile
 * or its origin changes. fillSpans locks the tile and destination surfaces and passes every span
 * through each clip box. execute then writes the clipped run into the raw int arrays, one
 * tile-width segment at a time. A bounding box of the written pixels is kept, trimmed to the clip
 * and marked dirty before both surfaces are released.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.tiled.surface32;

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

public class IntTiledSpanEquiv implements IGCOpsFillSpans {

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		// fillSpans uses this clip both to cut spans and to trim the dirty area, so it must match
		// the current GC even when the tile has not changed.
		this.compositeClip = gc.getBackedCompositeClip();
		
		// The clip is refreshed on every validate. The tile size, surface and origin are re-read
		// only on the first call or when the tile or tile origin changes.
		if ((surfaceSrc == null) || (Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))) {
			Pixmap pixmap = gc.getTilePixmap();
			
			// The window/pixmap we're filling from...
			assert pixmap != null;
			sw = pixmap.getWidth();  // Cache...
			sh = pixmap.getHeight(); // Cache..
			surfaceSrc = pixmap.getDDXDrawable();
			
			// Determine if we need to move origin and offset from that.
			Point patternShift = getDstOriginToSurfaceOffset(gc);
			// The drawable's offset inside its surface is added to the GC tile origin because
			// execute aligns the tile against surface coordinates, which is what x and y become
			// once the bias is added.
			this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, 
					gc.getTileStippleOrigin().y + patternShift.y);
			
		}
	}

	private Point getDstOriginToSurfaceOffset(GC gc) {
		// Converting an empty rectangle at the drawable origin gives just the drawable's position
		// within its backing surface.
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
		
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		
		// The tile origin was derived from the GC's drawable while the bias below comes from
		// pDraw, so both must sit at the same surface position for the pattern to line up.
		surfaceOwner = pDraw.getDDXDrawable();
		
		try {
			// Both surfaces stay acquired for the whole fill, and the finally block releases them
			// even if a step throws.
			surfaceSrc.acquireDrawingSurface();
			src = surfaceSrc.getBuffer();
			sstride = src.getStorageStride();
			srcRawStorage = (int[]) src.getRawStorage();
			
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			// The row step is the pixel stride with one int per pixel, so surface pixel (x, y) is
			// at index y * dstride + x.
			dstride = dstPixelStride;
			dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	
			// This is the surface position of the drawable origin; each span coordinate is shifted
			// by it before the raw arrays are indexed.
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;
			
			// Inverted sentinels let the first drawn span set all four bounds. If no span survives
			// clipping, dirtyX1 stays MAX_VALUE and nothing is marked dirty.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
			
			for (Box box : compositeClip) {
				// fillClippedSpans runs the iterator to its end, so it is rewound for each box and
				// every span is tested against every clip box.
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}
	
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The single bounding box can span gaps between clip boxes, so it is trimmed to
				// the clip in surface coordinates.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			surfaceOwner.releaseDrawingSurface();
			surfaceSrc.releaseDrawingSurface();						
		}
	}

	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();
			// The box includes its top and left edges and excludes its bottom and right edges, so
			// a row is drawn only when Y1 <= row < Y2.
			if ((row >= box.getY1()) && (row < box.getY2())) {
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();
				
				if (!((lastCol < box.getX1()) || (x >= box.getX2()))) {
					// Clamp to the box. A span at x=3 of width 10 (lastCol 13) against a box from
					// 5 to 9 becomes x=5, lastCol=9, width 4.
					if (x < box.getX1()) x = box.getX1();
					if (lastCol > box.getX2()) lastCol = box.getX2();
					
					int biasRow = row + yBias;
					int biasCol = x + xBias;
					int biasLastCol = lastCol + xBias;
					
					// This grows the surface-space dirty box. With a bias of (100, 50), columns 5
					// to 9 on row 7 extend it to cover x 105 up to 109 and y 57 up to 58, and both
					// upper bounds are exclusive.
					if (dirtyX1 > biasCol) dirtyX1 = biasCol;
					if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
					if (dirtyY1 > biasRow) dirtyY1 = biasRow;
					if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;
					
					int width = (lastCol - x);
					// The coordinates passed here are still relative to the drawable, because
					// execute adds the bias itself.
					execute(x, row, width);
				}
			}
			spanIterator.advanceToNextSpan();
		}
	}
	
    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    private int[] dstRawStorage;
    private int[] srcRawStorage;
    private int xBias;
    private int yBias;
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;
    private Region compositeClip;
	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = 
			EnumSet.of(GCChangeAttributes.GCTile, 
					   GCChangeAttributes.GCTileStipXOrigin,
					   GCChangeAttributes.GCTileStipYOrigin);

    private  ISurfaceBuffer src;
    private  int sstride;
    private  int dstride;
	private IDDXDrawable surfaceOwner;
	
	/* Variables that we are recording from GC at VALIDATE... */
	private IHasSurface surfaceSrc;
	private int sw;
	private int sh;
	private Point patOriginInSrc;

	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = (int) (0x01L << 31);
	    
    public void execute(int x, int y, int width)
	{

	    x += this.xBias;
	    y += this.yBias;
	
	    int psrc;
	    int pdst;
	    // Every pixel of a span shares one row, so the tile row is computed once per call.
	    int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
	    int xOriginInSrc;
	    int copyWidth;
	
	    while (width > 0) {
	        xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
	        // Each pass stops at the tile's right edge. With sw 8, a tile column of 5 and width
	        // 10, the first pass covers 3 pixels and leaves 7 for the next pass, whose tile column
	        // computeOffset derives from the advanced x.
	        copyWidth = Math.min(width, sw - xOriginInSrc);
	
	        pdst = y * this.dstride + x;
	        psrc = yOriginInSrc * this.sstride + xOriginInSrc;
	    
	        int width1 = copyWidth;
	        while (width1 > 0) {
	            // EQUIV: dst = ~(src ^ dst)
	        	dstRawStorage[pdst] ^= ~srcRawStorage[psrc];
	       
				width1--;
	            pdst += 1;
	            psrc += 1;
	        }
	        
	        width -= copyWidth;
	        x += copyWidth;
	    }
	}
}
