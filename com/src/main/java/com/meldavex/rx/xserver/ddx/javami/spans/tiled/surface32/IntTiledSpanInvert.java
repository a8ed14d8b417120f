/*
 * Inverts every destination pixel covered by a list of spans, limited to the GC's composite clip,
 * in 32-bit surface storage. validate, which must come first, stores the clip on each call and
 * stores the tile's size, surface and surface-space origin at first use or when they change.
 * fillSpans locks the tile and target surfaces, runs every span against each clip box, and calls
 * execute for the surviving runs. It also keeps a bounding box of the written pixels, which is
 * trimmed to the clip and marked dirty before the surfaces are released. The written values depend
 * only on the destination pixels.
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

public class IntTiledSpanInvert implements IGCOpsFillSpans {

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		// The clip decides both which pixels fillSpans touches and what it marks dirty, so it is
		// taken fresh even if the tile is unchanged.
		this.compositeClip = gc.getBackedCompositeClip();
		
		// The clip is taken again on every validate. The tile size, surface and origin are re-read
		// only at first use or when the tile or tile origin changes.
		if ((surfaceSrc == null) || (Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET))) {
			Pixmap pixmap = gc.getTilePixmap();
			
			// The window/pixmap we're filling from...
			assert pixmap != null;
			sw = pixmap.getWidth();  // Cache...
			sh = pixmap.getHeight(); // Cache..
			surfaceSrc = pixmap.getDDXDrawable();
			
			// Determine if we need to move origin and offset from that.
			Point patternShift = getDstOriginToSurfaceOffset(gc);
			// The tile origin is moved into surface space by the drawable's offset, to match the
			// surface coordinates that execute works in.
			this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, 
					gc.getTileStippleOrigin().y + patternShift.y);
			
		}
	}

	private Point getDstOriginToSurfaceOffset(GC gc) {
		// An empty rectangle at (0, 0), converted to surface space, reduces to the drawable's
		// offset inside its surface.
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0, 0, 0, 0), gc);
		
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		
		// The bias is read from pDraw and the tile origin from the GC's drawable, so the two must
		// share one surface placement for the segments to line up.
		surfaceOwner = pDraw.getDDXDrawable();
		
		try {
			// The finally block releases both surfaces even when filling fails part way.
			surfaceSrc.acquireDrawingSurface();
			src = surfaceSrc.getBuffer();
			sstride = src.getStorageStride();
			srcRawStorage = (int[]) src.getRawStorage();
			
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			// With one int per pixel, the pixel stride serves as the row step: pixel (x, y) is at
			// y * dstride + x.
			dstride = dstPixelStride;
			dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	
			// This is the drawable origin in surface space; adding it to span coordinates turns
			// them into indexes into the raw array.
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;
			
			// Sentinel bounds are set so that the first drawn span replaces them all; if they are
			// unchanged after the loop, nothing was drawn and no region is dirtied.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
			
			for (Box box : compositeClip) {
				// Each clip box needs a full pass over the spans, and the previous box's pass left
				// the iterator at its end.
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}
	
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The bounding box may cover pixels between clip boxes, so it is intersected with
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
			// A span is drawn only if its row is at or below Y1 and above Y2; Y2 and X2 are
			// exclusive edges.
			if ((row >= box.getY1()) && (row < box.getY2())) {
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();
				
				if (!((lastCol < box.getX1()) || (x >= box.getX2()))) {
					// Cut the span to the box. For example, x=3 with width 10 against a box from 5
					// to 9 leaves x=5 and lastCol=9, which is 4 pixels.
					if (x < box.getX1()) x = box.getX1();
					if (lastCol > box.getX2()) lastCol = box.getX2();
					
					int biasRow = row + yBias;
					int biasCol = x + xBias;
					int biasLastCol = lastCol + xBias;
					
					// This widens the dirty box in surface coordinates. With a bias of (20, 10), a
					// run from 4 to 8 on row 2 covers x 24 up to 28 and row 12, so dirtyY2 becomes
					// 13 and stays one past the last row.
					if (dirtyX1 > biasCol) dirtyX1 = biasCol;
					if (dirtyX2 < biasLastCol) dirtyX2 = biasLastCol;
					if (dirtyY1 > biasRow) dirtyY1 = biasRow;
					if (dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;
					
					int width = (lastCol - x);
					// The coordinates passed are still relative to the drawable, because execute
					// adds the bias itself.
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
	    // The tile row is found once, since the whole span lies on a single row.
	    int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
	    int xOriginInSrc;
	    int copyWidth;
	
	    while (width > 0) {
	        xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
	        // The run is split at tile-width boundaries. With sw 4, a tile column of 1 and width
	        // 6, the first chunk is 3 pixels, and the next chunk starts at the column
	        // computeOffset returns for x + 3.
	        copyWidth = Math.min(width, sw - xOriginInSrc);
	
	        pdst = y * this.dstride + x;
	        psrc = yOriginInSrc * this.sstride + xOriginInSrc;
	    
	        int width1 = copyWidth;
	        while (width1 > 0) {
	            // INVERT: dst = ~dst
	        	dstRawStorage[pdst] = ~dstRawStorage[pdst];
	
				width1--;
	            pdst += 1;
	            psrc += 1;
	        }
	        
	        width -= copyWidth;
	        x += copyWidth;
	    }
	}
}
