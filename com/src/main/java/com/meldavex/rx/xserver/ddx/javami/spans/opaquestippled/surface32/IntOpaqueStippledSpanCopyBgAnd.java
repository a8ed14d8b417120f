/*
 * Fills spans with an opaque stipple on a 32-bit-per-pixel surface: where a stipple bit is set,
 * the destination pixel is overwritten with the GC's reduced XOR value, and where it is clear, the
 * pixel is ANDed with the reduced background AND value. validate must run first, because it caches
 * those values, the composite clip, the stipple pixmap's size and surface, and the pattern origin
 * in surface coordinates. fillSpans locks both surfaces and runs fillClippedSpans over every span
 * once per clip box. fillClippedSpans clamps spans and accumulates a dirty bounding box, and
 * execute repeats the stipple row across each clamped span. The dirty box, intersected with the
 * clip, is reported before both surfaces are released.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface32;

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

public class IntOpaqueStippledSpanCopyBgAnd implements IGCOpsFillSpans
{
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private int[] dstRawStorage;

	protected int[] srcRawStorage;

	private int reducedXor;
	private int reducedBgAnd;
	private int xBias;
	private int yBias;
	/**
	 * Bounds, in surface coordinates, of all pixels written by one fillSpans call; X2 and Y2 are
	 * exclusive.
	 */
	private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;
	private Region compositeClip;
	
	/**
	 * A change to any of these attributes forces validate to reload the stipple and recompute its
	 * origin.
	 */
	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET =
			EnumSet.of(	GCChangeAttributes.GCStipple,
					GCChangeAttributes.GCTileStipXOrigin,
					GCChangeAttributes.GCTileStipYOrigin);

	protected ISurfaceBuffer src;
	protected int sstride;
	protected int dstride;
	protected IHasSurface surfaceSrc;
	protected int sw;
	protected int sh;
	protected Point patOriginInSrc;
	protected int[] replicatedSrc;
	protected int replicatedStride;

	/**
	 * A stipple int carries 32 pixels, with the leftmost pixel in the highest bit.
	 */
	static final int CHUNK_SIZE = 32;
	static final int HIGH_ORDER_BIT = 0x80000000;
	
	@Override
	public  void validate(GC gc, Set<GCChangeAttributes> stateChanges)
	{
		reducedXor = gc.getReducedXOR();
		reducedBgAnd = gc.getReducedBgAND();
		compositeClip = gc.getBackedCompositeClip();
		
		// The stipple is reloaded on the first validate or when the stipple or its origin changes;
		// the reduced values and clip are refreshed on every call.
		if ( this.surfaceSrc == null ||
				Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET) )
		{
			replicatedSrc = null;
			Pixmap pixmap = gc.getStipplePixmap();
			assert pixmap != null;
			sw = pixmap.getWidth (); sh = pixmap.getHeight();
			this.surfaceSrc = pixmap.getDDXDrawable();
			
			// Shifts the stipple origin from drawable coordinates into the surface coordinates
			// that execute uses.
			Point patternShift = this.getDstOriginToSurfaceOffset(gc);
			this.patOriginInSrc = new Point(
					gc.getTileStippleOrigin().x + patternShift.x,
					gc.getTileStippleOrigin().y + patternShift.y );
		}
	}
	
	private Point getDstOriginToSurfaceOffset(GC gc)
	{
		// Translating an empty rectangle at (0,0) yields the surface position of the drawable's
		// origin.
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(
				new XRectangle(0,0,0,0), gc  );
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}
	
	@Override
	public  void fillSpans(	Drawable pDraw, SpanIterator spanIterator, boolean fSorted )
	{
		this.surfaceOwner = pDraw.getDDXDrawable();
		
		try {
			this.surfaceSrc.acquireDrawingSurface();
			this.src = surfaceSrc.getBuffer();
			sstride = this.src.getStride() >> 2;//byte stride to int stride
			// A replicated stipple, when set, is read instead of the surface storage and uses its
			// own row stride.
			srcRawStorage = replicatedSrc == null ? (int[])this.src.getRawStorage() : replicatedSrc;
			if (replicatedSrc!=null) sstride = replicatedStride;
			
			
			// Both surfaces remain acquired until the finally block releases them, even when
			// filling throws.
			this.surfaceOwner.acquireDrawingSurface();
			this.surfaceBuffer = this.surfaceOwner.getBuffer();
			this.dstPixelStride = this.surfaceBuffer.getPixelStride();
			// The pixel stride serves as the number of ints per destination row in y*dstride + x.
			this.dstride = this.dstPixelStride;
			this.dstRawStorage = (int[]) this.surfaceBuffer.getRawStorage();

			
			// The bias converts drawable coordinates to surface coordinates for every span.
			Point p = this.surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;

			// These are empty sentinels: if no span survives clipping, dirtyX1 stays MAX_VALUE and
			// no region is marked dirty.
			dirtyX1 = dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = dirtyY2 = Integer.MIN_VALUE;
			for( Box box : compositeClip )
			{
				// The span list is rewound for each clip box, so a span is drawn once per box it
				// overlaps.
				spanIterator.rewind();
				fillClippedSpans( spanIterator, box );
			}
			if ( dirtyX1 != Integer.MAX_VALUE )
			{
				// For example, one span at y=4 covering x=0..8 with bias (50,60) gives the box
				// (50,64)-(58,65). The intersection with the converted clip keeps the dirty area
				// within the clipped region.
				Box dirtyBox = new Box( dirtyX1, dirtyY1, dirtyX2, dirtyY2 );
				RegionWriter	dirtyArea =
					RegionFactory.getInstance().createRegionWriter( dirtyBox );
				dirtyArea.intersect( this.surfaceOwner.convertRegionToSurface( compositeClip ));
				this.surfaceOwner.dirtyRegion(dirtyArea);
			}
			
		}
		finally {
			this.surfaceSrc.releaseDrawingSurface();
			this.surfaceOwner.releaseDrawingSurface();
		}
	}	

	private void fillClippedSpans( SpanIterator spanIterator,
								   Box box )
	{
		int		x, y, width, lastCol;
		int     biasRow, biasCol, biasLastCol;

		while (spanIterator.isCurrentSpanValid()) {
			y = spanIterator.getY();
			// Only spans whose row is inside the box's half-open Y range are drawn for this box.
			if ( y >= box.getY1() && y < box.getY2() ) {
				x = spanIterator.getX();
				width = spanIterator.getWidth();
				lastCol = x + width;
				if ( lastCol < box.getX1() || x >= box.getX2() ) //span lies outside the clip box. Skip to next span.
					;
				else {
					// Clamp the span to the box's half-open X range before biasing.
					if (x < box.getX1()) x = box.getX1();
					if (lastCol > box.getX2()) lastCol = box.getX2();
					
					biasRow = y + yBias;
					biasCol = x + xBias;
					biasLastCol = lastCol+xBias;

					if ( dirtyX1 > biasCol ) dirtyX1 = biasCol;
					if ( dirtyX2 < biasLastCol ) dirtyX2 = biasLastCol;
					if ( dirtyY1 > biasRow ) dirtyY1 = biasRow;
					// Y2 is exclusive, so row r pushes it to r+1.
					if ( dirtyY2 <= biasRow) dirtyY2 = biasRow + 1;
					
					width = lastCol - x;
					this.execute( x, y, width );
				}	
			}
			spanIterator.advanceToNextSpan();		
		}
	}

	public void execute(int x, int y, int width)
	{
		x += xBias; y += yBias;
		// GC.computeOffset gives one stipple row, used for the whole span.
		int yOriginInSrc = GC.computeOffset( y, this.patOriginInSrc.y, this.sh );
		
		//repeat the stipple horizontally until the span is filled
		while ( width > 0 ) {
			int xOriginInSrc = GC.computeOffset( x, this.patOriginInSrc.x, this.sw);
			// A pass stops at the stipple's right edge. If computeOffset keeps the column within
			// 0..sw-1, then with sw=8 and xOriginInSrc=5 a 12-pixel span is drawn as 3 pixels,
			// then 8, then 1.
			int copyWidth = Math.min( width, this.sw - xOriginInSrc );

			int pdst = y*this.dstride + x;//index of the first pixel in dst.
			int srcOff = yOriginInSrc * this.sstride + (xOriginInSrc >> 5);//word holding the stipple bit of the first pixel.
			// This is the bit index inside the word, counted from the high bit.
			int srcBitOff = xOriginInSrc & 0x1f;
			int width_ = copyWidth;
			
			//case 1. head
			if ( srcBitOff > 0 ) {
				int srcWord = srcRawStorage[srcOff++];
				int bitToCheck = 1 << (31 - srcBitOff); 
				for (  ; bitToCheck != 0 && width_ > 0; bitToCheck = bitToCheck >>> 1, width_-- ) {
					// Every pixel is written: a set bit stores the XOR value directly, and a clear
					// bit ANDs the pixel with the background value.
					if ( (srcWord & bitToCheck) != 0 )
						dstRawStorage[pdst] = this.reducedXor;
					else
						dstRawStorage[pdst] &= this.reducedBgAnd;					
					pdst++;
				}
			}

			//case 2. body
			while ( width_ >= CHUNK_SIZE ) {
				width_-= CHUNK_SIZE;
				int srcWord = srcRawStorage[srcOff++];
				for ( int bitToCheck = HIGH_ORDER_BIT;
					  bitToCheck != 0;
					  bitToCheck = bitToCheck >>> 1 ) 
				{
					if ( (srcWord & bitToCheck) != 0 )
						dstRawStorage[pdst] = this.reducedXor;
					else
						dstRawStorage[pdst] &= this.reducedBgAnd;					
					pdst++;
				}
			}

			//case 3. tail
			if ( width_ > 0 ) {
				// Tail: fewer than 32 pixels remain, and the loop ends at the bit just past the
				// last one needed. With width_=5 the mask is 1<<26, so bits 31 down to 27 are
				// used.
				int lastChunkMask = 1 << (31 - width_);
				int srcWord = srcRawStorage[srcOff];
				for ( int bitToCheck = HIGH_ORDER_BIT; bitToCheck != lastChunkMask; bitToCheck = bitToCheck >>> 1 ) 
				{
					if ( (srcWord & bitToCheck) != 0 )
						dstRawStorage[pdst] = this.reducedXor;
					else
						dstRawStorage[pdst] &= this.reducedBgAnd;					
					pdst++;
				}
			}
			// Move past the drawn part; the next pass recomputes the stipple column for the new x.
			width-=copyWidth;
			x+=copyWidth;
		}
	}
}
