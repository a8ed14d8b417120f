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
 * Fills spans on an 8-bit surface by writing the GC plane mask byte to every covered pixel. The
 * tile is acquired and stepped through, but its pixels are not read.
 */
public class ByteTiledSpanSet implements IGCOpsFillSpans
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
	private byte planemask;
	private IHasSurface surfaceSrc;
	private int sw;
	private int sh;
	private Point patOriginInSrc;

	
	/**
	 * The clip and plane mask are refreshed on every validate. The tile size, surface and origin
	 * are reloaded only on first use or when the tile or tile/stipple origin changes.
	 */
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges)
		{
		this.compositeClip = gc.getBackedCompositeClip();
		// Only the low 8 bits of the plane mask are kept, matching one byte per pixel.
		this.planemask = (byte) gc.getPlanemask();

		if ( ( this.surfaceSrc == null ) || ( Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET) ) )
			{
			Pixmap pixmap = gc.getTilePixmap();
			assert pixmap!=null;
			this.sw = pixmap.getWidth();
			this.sh = pixmap.getHeight();
			this.surfaceSrc = pixmap.getDDXDrawable();
			Point patternShift = this.getDstOriginToSurfaceOffset(gc);
			// The tile origin is shifted into surface coordinates to match the biased x,y used in
			// execute. For example, origin (1,1) with the drawable at (4,6) on its surface gives
			// (5,7).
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
			// The source is acquired first. Both surfaces are released in finally, whether the
			// loop completes, returns early or throws.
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
				// Each clip box gets a full pass over the spans, so the iterator is rewound first.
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
	 * Clamps each span to the box on both ends. Rows outside [Y1,Y2) are skipped.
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
					// The right and bottom bounds are exclusive, so drawing row 9 makes dirtyY2 at
					// least 10.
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
	 * x and y are in drawable coordinates and converted to surface coordinates here. A width of
	 * zero or less draws nothing.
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
			
			// The tile is walked one tile row at a time. With sw=8, starting column 6 and width 5,
			// the first pass covers 2 pixels and the next covers 3. dstride serves as the row
			// length in bytes.
			int pdst = y*this.dstride+x;
			int psrc = yOriginInSrc*this.sstride+xOriginInSrc;
			
			// do inner loop of copying tile data
			int width1 = copyWidth;
			for ( ; width1>0; width1-- )
				{
				// set dst to the plane mask
				this.dstRawStorage[pdst] = this.planemask;
				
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
