/*
 * Fills spans on a 16-bit surface with an opaque stipple: pixels under set stipple bits are ANDed
 * with the GC's reduced foreground value, and pixels under clear bits become (pixel AND
 * background-and) XOR background-xor. validate caches these values and the composite clip,
 * reloading the stipple only when it or its origin changes. fillSpans locks both surfaces, passes
 * each span through fillClippedSpans for every clip box, and execute then walks the stipple bits
 * word by word. The bounding box of touched pixels is reported as dirty before both surfaces are
 * released.
 */
package com.meldavex.rx.xserver.ddx.javami.spans.opaquestippled.surface16;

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

public class ShortOpaqueStippledSpanAndBgSet implements IGCOpsFillSpans {
	
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private short[] dstRawStorage;	
	private int[] srcRawStorage;
	private short reducedAnd;
	private short reducedBgAnd;
	private short reducedBgXor;
	private int xBias;
	private int yBias;	
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;

	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET = EnumSet.of(
		GCChangeAttributes.GCStipple,
		GCChangeAttributes.GCTileStipXOrigin,
		GCChangeAttributes.GCTileStipYOrigin
	);	
	
	
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {			
	   	// Narrowed to short because the destination storage holds one 16-bit pixel per short
	   	// element.
	   	this.reducedAnd = (short)gc.getReducedAND();
	   	this.reducedBgAnd = (short)gc.getReducedBgAND();
	   	this.reducedBgXor = (short)gc.getReducedBgXOR();
	   	this.compositeClip = gc.getBackedCompositeClip();
	   	
		// Stipple size and origin are recomputed only on the first call or when the stipple or an
		// origin coordinate changed.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {		
			replicatedSrc = null;			
			final Pixmap pixmap = gc.getStipplePixmap();			
			assert pixmap != null;			
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();
			surfaceSrc = pixmap.getDDXDrawable();
			Point patternShift  = getDstOriginToSurfaceOffset(gc);
			// The stipple origin is shifted by the drawable's offset in the backing surface, so
			// execute can compare it with surface coordinates.
			patOriginInSrc = new Point(gc.getTileStippleOrigin().x+patternShift.x,gc.getTileStippleOrigin().y+patternShift.y);			
		}		
	}
	
	private Point getDstOriginToSurfaceOffset(GC gc) {		
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner = pDraw.getDDXDrawable();		
		try {
			surfaceSrc.acquireDrawingSurface();
			src = surfaceSrc.getBuffer();			
			// Divided by four to index the int[] stipple storage, where each element carries 32
			// stipple bits.
			sstride = src.getStride() >> 2;
			srcRawStorage = replicatedSrc == null ? (int[])src.getRawStorage() : replicatedSrc;
			if (replicatedSrc != null) 
				sstride = replicatedStride;
			
			surfaceOwner.acquireDrawingSurface();			
			
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			dstride = dstPixelStride;		
			dstRawStorage = (short[])surfaceBuffer.getRawStorage();
			
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;			
			yBias = p.y;			
			
			// Sentinel bounds: any drawn span pulls them inward, so dirtyX1 still at MAX_VALUE
			// later means nothing was touched.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
			
			for (Box box : compositeClip) {
				// Rewound for every clip box because each fillClippedSpans pass consumes the
				// iterator to its end.
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}
			
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// The bounding box can cover pixels outside the clip between spans, so it is cut
				// back to the clip in surface coordinates.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}			
		}
		finally {
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}		
	}
	
	/**
	 * Clips each span to one box and draws what remains; a span at x 10 with width 20 against a
	 * box from x 15 to 25 becomes x 15 with width 10.
	 */
	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while(spanIterator.isCurrentSpanValid()) {
			int __y = spanIterator.getY();
			if (__y < box.getY1() || __y >= box.getY2()) {
				spanIterator.advanceToNextSpan();
				continue;
			}
			
			int __startX = spanIterator.getX();			
			int __endX = __startX + spanIterator.getWidth();
			
			if (__endX < box.getX1() || __startX >= box.getX2()) {
				spanIterator.advanceToNextSpan();
				continue;
			}
			
			if (__startX < box.getX1())
				__startX = box.getX1();
			
			if (__endX > box.getX2())
				__endX = box.getX2();			

			int y__ = __y + yBias;
			int startX__ = __startX + xBias;			
			int endX__ = __endX + xBias;
			
			if (dirtyX1 > startX__)
				dirtyX1 = startX__;
			if (dirtyX2 < endX__)  
				dirtyX2 = endX__;
			if (dirtyY1 > y__)
				dirtyY1 = y__;
			// dirtyY2 is exclusive, one row past the lowest row drawn.
			if (dirtyY2 <= y__)
				dirtyY2 = y__+1;
			
			
			int w = __endX - __startX;
			execute(__startX, __y, w);		
			
			spanIterator.advanceToNextSpan();
		}
		
	}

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
	 * Run details
	 */
	static final int CHUNK_SIZE = 32;
	/**
	 * Mask for the leftmost pixel of a stipple word; it is negative as an int, so masks are
	 * stepped with >>> to avoid sign fill.
	 */
	static final int HIGH_ORDER_BIT = 0x80000000; 


	
		/**
		 * Each loop pass draws at most up to the stipple's right edge, then x advances and the
		 * stipple column is recomputed so the pattern repeats across w.
		 */
		public void execute(	int x, int y, int w) {
			// NOTE: x is in drawable coords system and has to be translated to the surface coords system
				x += xBias;  // NOTE: now indexed against backing buffers
				y += yBias;
				
				int maskStartBit;		
				int bitsLeft;	
				
				int yOriginInSrc = GC.computeOffset(y, patOriginInSrc.y, sh);
				while(w > 0) {
					int xOriginInSrc = GC.computeOffset(x, patOriginInSrc.x, sw);  // NOTE: dstride = dst.width
					// With sw 40, stipple column 35 and w 20, this pass covers 5 pixels, starting
					// in word 35>>5 = 1 at bit 35&31 = 3.
					int width = Math.min(w, sw - xOriginInSrc);			
					int pdst = x + (y*dstride);
					int pstipple = (xOriginInSrc >> 5) + (yOriginInSrc*sstride);
					int bit = xOriginInSrc & 0x1f;
					
					bitsLeft = width;
		        
		        // Leading edge
		        maskStartBit = bit;
		        // A column not on a word boundary first uses the rest of that word, stopping early
		        // if the pass ends inside it.
		        if (maskStartBit > 0) {
		          int bits = srcRawStorage[pstipple++];
		          int b;
		          for (b = HIGH_ORDER_BIT>>>maskStartBit; b != 0 && bitsLeft > 0; b >>>= 1, bitsLeft--) {
		            if ((bits & b) != 0) {
		              	dstRawStorage[pdst] &= reducedAnd;
		            } else {
		              	// Background pixels take a general AND-then-XOR, which lets this one class
		              	// express any background raster result.
		              	dstRawStorage[pdst] = (short)((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);              
		            }
		            pdst++;
		          }
		        }
		        
		        // Run completely enclosed within a word			        	
		        while (bitsLeft >= CHUNK_SIZE) {
		        	int bits = srcRawStorage[pstipple++];
		          bitsLeft -= CHUNK_SIZE;
		          int b;
		          for (b = HIGH_ORDER_BIT; b != 0; b >>>= 1) {
		            if ((bits & b) != 0) {
		              	dstRawStorage[pdst] &= reducedAnd;
		            } else {
		              	dstRawStorage[pdst] = (short)((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
		            }
		            pdst++;				          
		          }
		        }			
		        
		        // Excess
		        if (bitsLeft > 0) {
		          int bits = srcRawStorage[pstipple];
		          int b;
		          // Stops at the mask just past the last wanted bit, so exactly bitsLeft pixels
		          // are drawn: with bitsLeft 3, masks 1<<31 to 1<<29 are used and 1<<28 ends the
		          // loop.
		          for (b = HIGH_ORDER_BIT; b != 1 << (CHUNK_SIZE - bitsLeft - 1); b >>>= 1) {
		            if ((bits & b) != 0) {
		              	dstRawStorage[pdst] &= reducedAnd;
		            } else {
		              	dstRawStorage[pdst] = (short)((dstRawStorage[pdst] & reducedBgAnd) ^ reducedBgXor);
		            }
		            pdst++;
		          }
		        }
		        
		        w		-= width;
		        x += width;

		    }
	}
	
}
