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
 * Fills spans with the GC's tile pixmap on an 8-bit surface by XORing each tile byte into the
 * destination.
 */
public class ByteTiledSpanXor implements IGCOpsFillSpans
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

	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
		EnumSet.of( GCChangeAttributes.GCTile
			, GCChangeAttributes.GCTileStipXOrigin
			, GCChangeAttributes.GCTileStipYOrigin
			);
	
	private ISurfaceBuffer src;
	private int sstride;
	private int dstride;
	private IHasSurface surfaceSrc;
	private int sw;
	private int sh;
	private Point patOriginInSrc;

	
	/**
	 * The clip is updated on every validate. The tile pixmap, its size and the origin are reloaded
	 * only on first use or when the tile or tile/stipple origin changes.
	 */
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
		{
		compositeClip = gc.getBackedCompositeClip();

		if ( ( this.surfaceSrc == null ) || ( Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET) ) )
			{
			Pixmap pixmap = gc.getTilePixmap();
			assert pixmap!=null;
			this.sw = pixmap.getWidth();
			this.sh = pixmap.getHeight();
			this.surfaceSrc = pixmap.getDDXDrawable();
			Point patternShift = this.getDstOriginToSurfaceOffset(gc);
			// Adding the drawable's surface offset puts the tile origin in the same surface
			// coordinates that execute uses. For example, origin (0,2) with offset (3,3) gives
			// (3,5).
			this.patOriginInSrc = new Point(gc.getTileStippleOrigin().x+patternShift.x, gc.getTileStippleOrigin().y+patternShift.y);
			}
		}
	
	private Point getDstOriginToSurfaceOffset(GC gc)
		{
		// compute where the drawable's origin lies on its surface
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface( new XRectangle(0,0,0,0), gc );
		return new Point( dstBorderOffset.getX(), dstBorderOffset.getY() );
		}
	
	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted)
		{
		this.surfaceOwner = pDraw.getDDXDrawable();

		try
			{
			// The source is acquired ahead of the destination. The finally block releases both on
			// every exit path, including the early return.
			this.surfaceSrc.acquireDrawingSurface();
			this.src = this.surfaceSrc.getBuffer();
			this.sstride = this.src.getStorageStride();
			this.srcRawStorage = (byte[]) this.src.getRawStorage();
			
			// setup dest
			this.surfaceOwner.acquireDrawingSurface();
			this.surfaceBuffer = this.surfaceOwner.getBuffer();
			this.dstPixelStride = this.surfaceBuffer.getPixelStride();
			this.dstride = this.dstPixelStride;
			this.dstRawStorage = (byte[]) this.surfaceBuffer.getRawStorage();

			Point p = this.surfaceOwner.convertPointToSurface( new Point() );

			this.xBias = p.x;
			this.yBias = p.y;
			
			// reset dirty bounds
			this.dirtyX1 = Integer.MAX_VALUE;
			this.dirtyY1 = Integer.MAX_VALUE;
			this.dirtyX2 = Integer.MIN_VALUE;
			this.dirtyY2 = Integer.MIN_VALUE;
			
			for ( Box box : compositeClip )
				{
				// The span list is replayed for each clip box, so it must be rewound before each
				// pass.
				spanIterator.rewind();
				this.fillClippedSpans( spanIterator, box );
				}
			
			
			// if no dirty area at all then just return
			if ( this.dirtyX1==Integer.MAX_VALUE )
				{
				return;
				}
			
			// tell surfaceOwner that pixels have changed
			RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter( new Box(this.dirtyX1, this.dirtyY1, this.dirtyX2, this.dirtyY2) );
			dirtyArea.intersect( this.surfaceOwner.convertRegionToSurface(this.compositeClip) );
			this.surfaceOwner.dirtyRegion( dirtyArea );
			}
		finally
			{
			this.surfaceOwner.releaseDrawingSurface();
			this.surfaceSrc.releaseDrawingSurface();
			}
		}

	
	/**
	 * Only the portion of each span inside the half-open box is drawn.
	 */
	private void fillClippedSpans( SpanIterator spanIterator, Box box )
		{
		while ( spanIterator.isCurrentSpanValid() )
			{
			int row = spanIterator.getY();
			
			if ( ( row >= box.getY1() ) && ( row < box.getY2() ) )
				{
				int x = spanIterator.getX();
				int lastCol = x + spanIterator.getWidth();

				// don't draw anything if span is completely clipped
				if ( ( lastCol >= box.getX1() ) &&
					( x < box.getX2() ) )
					{
					if ( x < box.getX1() ) x = box.getX1();
					if ( lastCol > box.getX2() ) lastCol = box.getX2();

					// adjust coordinates based on surface offset
					int biasRow = row+this.yBias;
					int biasCol = x+this.xBias;
					int biasLastCol = lastCol+this.xBias;
					
					// grow dirty bounds (used for dirty tracking)
					if ( this.dirtyX1 > biasCol ) this.dirtyX1 = biasCol;
					if ( this.dirtyX2 < biasLastCol ) this.dirtyX2 = biasLastCol;
					if ( this.dirtyY1 > biasRow ) this.dirtyY1 = biasRow;
					// The bottom bound is one past the last row drawn, matching the exclusive
					// right bound taken from lastCol.
					if ( this.dirtyY2 <= biasRow ) this.dirtyY2 = biasRow+1;
					
					// calculate clipped width
					int width = lastCol-x;

					this.execute( x,row,width );
					}
				}
			
			spanIterator.advanceToNextSpan();
			}
		}
	

	// ---------------------------------------------------------------------------------------------
	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = 1<<31;
	
	/**
	 * Takes x and y in drawable coordinates and a width in pixels. Nothing is written for a width
	 * of zero or less.
	 */
	public void execute( int x, int y, int width )
		{
		// adjust x,y to include offset of surface
		x += this.xBias;
		y += this.yBias;
		
		// compute initial origin in src for tile
		int yOriginInSrc = GC.computeOffset(y,this.patOriginInSrc.y,this.sh);

		// for the tiling of the scanline in the dst
		while( width>0 )
			{
			// compute offset in tile origin for x coordinate
			int xOriginInSrc = GC.computeOffset(x,this.patOriginInSrc.x,this.sw);
			
			// compute number of pixels in tile that are within fill
			int copyWidth = Math.min( width, this.sw-xOriginInSrc );
			
			// Each pass runs from the tile column for x to the tile's right edge or the span end.
			// For example, sw=4, column 1 and width 7 copy 3, then 4. The destination index treats
			// dstride as bytes per row.
			int pdst = y*this.dstride+x;
			int psrc = yOriginInSrc*this.sstride+xOriginInSrc;
			
			// do inner loop of copying tile data
			int width1 = copyWidth;
			// XOR is its own inverse, so filling the same spans twice with the same tile and
			// origin restores the destination.
			for ( ; width1>0; width1-- )
				{
				// dst = dst ^ src
				this.dstRawStorage[pdst] ^= this.srcRawStorage[psrc];
				
				pdst+=1;
				psrc+=1;
				}
				
			// subtract off actual width copied	
			width-=copyWidth;
			
			// advance x past the copied pixels
			x+=copyWidth;
			}
		}
	// ---------------------------------------------------------------------------------------------	

	
	
	}
