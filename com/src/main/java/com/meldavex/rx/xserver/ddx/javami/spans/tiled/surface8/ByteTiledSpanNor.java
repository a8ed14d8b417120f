/*
 * Fills horizontal spans on an 8-bit surface with a repeating tile pixmap, setting each
 * destination byte to the NOR of the tile byte and the old destination byte. validate caches the
 * clip region and the tile's size, surface and origin from the GC. fillSpans then locks both
 * surfaces and walks every span once per clip box, handing each clipped run to execute. execute
 * copies the tile in pieces that stop at the tile's right edge. The collected dirty bounds are
 * reported once all boxes are done, and a finally block releases both surfaces.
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

public class ByteTiledSpanNor implements IGCOpsFillSpans
{
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte[] dstRawStorage;
	private byte[] srcRawStorage;
	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;
	
	/**
	 * GC attributes whose change forces validate to reload the cached tile size, surface and
	 * origin.
	 */
	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
			EnumSet.of(GCChangeAttributes.GCTile, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin ); 
			

	private ISurfaceBuffer src;
	private int sstride;
	
	private int dstride;

	private IHasSurface surfaceSrc;
	private int sw;
	private int sh;
	
	/**
	 * Tile origin in surface coordinates, so execute can compare it directly with its biased x and
	 * y.
	 */
	private Point patOriginInSrc;
	
    static final int CHUNK_SIZE = Integer.SIZE;
    static final int HIGH_ORDER_BIT = 1 << (CHUNK_SIZE - 1); 
	
	public ByteTiledSpanNor() {
	}

	/**
	 * Must run before fillSpans, which uses surfaceSrc, the tile size and compositeClip set here.
	 * The clip is refreshed on every call, but the tile data only on the first call or when
	 * stateChanges holds a tile or tile-origin attribute.
	 */
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {

		compositeClip = gc.getBackedCompositeClip();
		
		if( surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET ) ) {		
			Pixmap pixmap = gc.getTilePixmap();
			assert pixmap != null;
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();
			surfaceSrc = pixmap.getDDXDrawable();
			// Adding the drawable-to-surface shift to the GC tile origin puts the pattern in the
			// same space as the pixel indexes.
			Point patternShift = getDstOriginToSurfaceOffset( gc );
			patOriginInSrc = new Point(gc.getTileStippleOrigin().x + patternShift.x, gc.getTileStippleOrigin().y + patternShift.y);
		}
	}

	private Point getDstOriginToSurfaceOffset( GC gc ) {
		// An empty rectangle at (0,0) is converted, so its x and y are the offset from drawable to
		// surface coordinates.
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle(0,0,0,0), gc );
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}
	
	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();
		try {
			// Acquire access to the pixel storage
			surfaceSrc.acquireDrawingSurface();
			
			
			src = surfaceSrc.getBuffer();
						
			sstride = src.getStorageStride();
			// This cast and the destination cast assume byte-per-pixel storage; any other storage
			// type fails with a ClassCastException.
			srcRawStorage = (byte[]) src.getRawStorage();
		
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			dstride = dstPixelStride; 
			dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

			// Translate from the coordinate space of the surface owner to the beginning
			// address of its pixel storage.
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			// Each minimum starts at MAX_VALUE and each maximum at MIN_VALUE, so the first drawn
			// span sets all four; if dirtyX1 is still MAX_VALUE afterwards, no span was drawn.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
			
			// The span list is rewound for every clip box, so a span crossing several boxes is
			// drawn once per box, each time clipped to that box.
			for (Box box : compositeClip) {
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}
			
			// Notify the surface owner that the pixel storage was dirtied.
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The bounding box can cover gaps between clip boxes, so it is trimmed to the clip
				// before being reported.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			// Release access to the pixel storage
			surfaceOwner.releaseDrawingSurface();
			surfaceSrc.releaseDrawingSurface();
		}
	}

	/**
	 * Clips each span to one box: a span at x 2 with width 10 gives lastCol 12, and a box from X1
	 * 4 to X2 8 clamps it to x 4, lastCol 8, width 4. A span ending exactly at X1 passes the test
	 * and clamps to width 0, so nothing is written but the dirty bounds still grow.
	 */
	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while (spanIterator.isCurrentSpanValid()) {
			int row = spanIterator.getY();
			// Perform span clipping
			if (row >= box.getY1() && row < box.getY2()) {
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();
				if (lastCol >= box.getX1() && x < box.getX2()) {
					if (x < box.getX1()) {
						x = box.getX1();
					}
					if (lastCol > box.getX2()) {
						lastCol = box.getX2();
					}

					// Compute the bias to produce surface coordinates
					int biasRow = row + yBias;
					int biasCol = x + xBias;
					int biasLastCol = lastCol + xBias;

					// Grow the dirty bounds to include this span.
					if (dirtyX1 > biasCol) {
						dirtyX1 = biasCol;
					}
					if (dirtyX2 < biasLastCol) {
						dirtyX2 = biasLastCol;
					}
					if (dirtyY1 > biasRow) {
						dirtyY1 = biasRow;
					}
					// The X2 and Y2 bounds are exclusive, hence row + 1: spans at rows 5 and 7
					// give a Y range of 5 to 8.
					if (dirtyY2 <= biasRow) {
						dirtyY2 = biasRow + 1;
					}

					int width = lastCol - x;
					execute( x, row, width );
				}
			}
			spanIterator.advanceToNextSpan();
		}
	}
	
    /**
     * x and y arrive in drawable coordinates; adding the bias turns them into surface coordinates
     * before indexing. The tile row is fixed for the whole span, and the tile column is recomputed
     * for each piece.
     */
    public void execute( int x, int y, int width ) {
        int pdst;
        int psrc;
        
    	x += xBias; 
    	y += yBias;
    	
        final int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
        while (width > 0) {
        	final int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);
            // Each piece ends at the tile row's end or the span's end, whichever comes first. For
            // example, with sw 4, a tile column of 3 and width 10, the first piece is 1 byte, then
            // x advances by 1 and the column is recomputed.
            final int copyWidth = Math.min(width, sw - xOriginInSrc);
        	
            pdst = (y * dstride) + x; // Row offset + column offset in pixel stride increments
            psrc = (yOriginInSrc * sstride) + xOriginInSrc;

            final byte[] buffer = dstRawStorage;
            
            for ( int pCur = copyWidth ; pCur>0 ; pCur--, pdst++, psrc++)  {
            	// ~src & ~dst equals ~(src | dst), so each byte becomes the bitwise NOR of tile
            	// and destination.
            	buffer[pdst] = (byte) ( ~srcRawStorage[psrc] & ~dstRawStorage[pdst]  );
            }
            
            width -= copyWidth;
            x += copyWidth;
        }
    }
	
}
