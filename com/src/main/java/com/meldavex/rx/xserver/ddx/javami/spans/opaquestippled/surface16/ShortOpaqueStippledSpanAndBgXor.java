/*
 * Fills spans on a 16-bit surface with an opaque stipple: pixels under set stipple bits are ANDed
 * with the GC's reduced foreground value, while pixels under clear bits are XORed with its reduced
 * background value. validate caches these values and the composite clip, and reloads stipple size,
 * surface and origin only when they change. fillSpans locks the stipple and destination surfaces,
 * clips spans to every clip box, draws each clipped piece through execute, and marks the touched
 * bounding box dirty before releasing both surfaces.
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

public class ShortOpaqueStippledSpanAndBgXor implements IGCOpsFillSpans {
	
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private short[] dstRawStorage;	
	private int[] srcRawStorage;
	private short reducedAnd;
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
	   	// Kept as short to match the 16-bit pixels in the destination's short[] storage.
	   	this.reducedAnd = (short)gc.getReducedAND();
	   	this.reducedBgXor = (short)gc.getReducedBgXOR();
	   	this.compositeClip = gc.getBackedCompositeClip();
	   	
		// Skipping the reload when only unrelated GC state changed keeps the cached stipple
		// surface and origin.
		if (surfaceSrc == null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {		
			replicatedSrc = null;			
			final Pixmap pixmap = gc.getStipplePixmap();			
			assert pixmap != null;			
			sw = pixmap.getWidth();
			sh = pixmap.getHeight();
			surfaceSrc = pixmap.getDDXDrawable();
			Point patternShift  = getDstOriginToSurfaceOffset(gc);
			// Adding the drawable-to-surface offset puts the pattern origin in the same
			// coordinates execute uses after applying xBias and yBias.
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
			// Converted to int elements because each int of the stipple storage holds 32 pixels'
			// worth of bits.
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
			
			// Start inverted so the first span sets all four bounds; if none is drawn dirtyX1
			// keeps MAX_VALUE and no region is marked.
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
			
			for (Box box : compositeClip) {
				// Every box needs a full pass over the spans, and each pass leaves the iterator
				// exhausted.
				spanIterator.rewind();
				fillClippedSpans(spanIterator, box);
			}
			
			if (dirtyX1 != Integer.MAX_VALUE) {
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				// Only pixels inside the clip were drawn, so the bounding box is intersected with
				// the clip before being reported.
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}			
		}
		finally {
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}		
	}
	
	private void fillClippedSpans(SpanIterator spanIterator, Box box) {
		while(spanIterator.isCurrentSpanValid()) {
			int __y = spanIterator.getY();
			if (__y < box.getY1() || __y >= box.getY2()) {
				spanIterator.advanceToNextSpan();
				continue;
			}
			
			int __startX = spanIterator.getX();			
			int __endX = __startX + spanIterator.getWidth();
			
			// Spans wholly left or right of the box, or on rows outside it, are skipped; the rest
			// are clamped to the box edges.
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
			// Rows are half-open, so the bottom bound is stored as the row after the last one
			// drawn.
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
	 * Leftmost stipple pixel of a word; >>> shifts keep the mask single-bit despite its sign.
	 */
	static final int HIGH_ORDER_BIT = 0x80000000; 


	
		/**
		 * Translates to surface coordinates, then loops so each pass stops at the stipple's right
		 * edge and the next pass restarts from the column for the new x.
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
					// Example: sw 40 and a starting column of 35 allow 5 pixels this pass, read
					// from word 1 starting at bit 3.
					int width = Math.min(w, sw - xOriginInSrc);			
					int pdst = x + (y*dstride);
					int pstipple = (xOriginInSrc >> 5) + (yOriginInSrc*sstride);
					int bit = xOriginInSrc & 0x1f;
					
					bitsLeft = width;
		        
		        // Leading edge
		        maskStartBit = bit;
		        // A misaligned start consumes the remaining bits of its word before whole words
		        // are processed.
		        if (maskStartBit > 0) {
		          int bits = srcRawStorage[pstipple++];
		          int b;
		          for (b = HIGH_ORDER_BIT>>>maskStartBit; b != 0 && bitsLeft > 0; b >>>= 1, bitsLeft--) {
		            if ((bits & b) != 0) {
		              	dstRawStorage[pdst] &= reducedAnd;
		            } else {
		              	// With a background XOR only, clear stipple bits flip the chosen pixel
		              	// bits and leave others as they are.
		              	dstRawStorage[pdst] ^= reducedBgXor;              
		            }
		            pdst++;
		          }
		        }
		        
		        // Run completely enclosed within a word			        	
		        while (bitsLeft >= CHUNK_SIZE) {
		        	// Full words draw 32 pixels each, most significant bit first.
		        	int bits = srcRawStorage[pstipple++];
		          bitsLeft -= CHUNK_SIZE;
		          int b;
		          for (b = HIGH_ORDER_BIT; b != 0; b >>>= 1) {
		            if ((bits & b) != 0) {
		              	dstRawStorage[pdst] &= reducedAnd;
		            } else {
		              	dstRawStorage[pdst] ^= reducedBgXor;
		            }
		            pdst++;				          
		          }
		        }			
		        
		        // Excess
		        if (bitsLeft > 0) {
		          int bits = srcRawStorage[pstipple];
		          int b;
		          // The loop ends on the mask 1 << (32 - bitsLeft - 1), drawing exactly bitsLeft
		          // pixels; bitsLeft 31 stops at mask 1.
		          for (b = HIGH_ORDER_BIT; b != 1 << (CHUNK_SIZE - bitsLeft - 1); b >>>= 1) {
		            if ((bits & b) != 0) {
		              	dstRawStorage[pdst] &= reducedAnd;
		            } else {
		              	dstRawStorage[pdst] ^= reducedBgXor;
		            }
		            pdst++;
		          }
		        }
		        
		        w		-= width;
		        x += width;

		    }
	}	
	
}
