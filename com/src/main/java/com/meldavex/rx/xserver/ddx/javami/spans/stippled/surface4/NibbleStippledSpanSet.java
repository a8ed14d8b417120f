package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface4;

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
 * Fills spans with the GC stipple on a surface holding eight 4-bit pixels per int, with the first
 * pixel in the high nibble. A pixel under a set stipple bit becomes (pixel AND reducedAnd) XOR
 * reducedXor, and a pixel under a clear bit is left alone.
 */
public class NibbleStippledSpanSet implements IGCOpsFillSpans {
	
	private static final int WORDMASK = 15;
	private static final int WORDSPERINT = 8;

	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private int []dstRawStorage;
	private int []srcRawStorage;
	private int reducedAnd;
	private int reducedXor;
	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;

	private int reducedAndMask[];
	private int reducedXorMask[];
	private int otherAndMask[];
	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET=EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		reducedAnd=gc.getReducedAND();
		reducedXor=gc.getReducedXOR();
		
		compositeClip=gc.getBackedCompositeClip();

		reducedAndMask=new int[WORDSPERINT];
		reducedXorMask=new int[WORDSPERINT];
		otherAndMask=new int[WORDSPERINT];
		
		for(int i=0;i<WORDSPERINT;i++) {
			// (7-i<<2) parses as (7-i)<<2, so nibble i sits at shift 28-4i: i=0 covers bits 28..31
			// and i=7 covers bits 0..3. otherAndMask is all ones except that nibble, so OR-ing it
			// into the AND mask keeps the neighbouring pixels unchanged.
			reducedAndMask[i]=(reducedAnd & WORDMASK) << (7-i<<2);
			reducedXorMask[i]=(reducedXor & WORDMASK) << (7-i<<2);
			otherAndMask[i]=~(WORDMASK << (7-i<<2));
		}
		
		// The stipple source and pattern origin are refetched only on first use or when the
		// stipple or its origin changed, while the masks and clip above are rebuilt on every
		// validate. Clearing replicatedSrc makes fillSpans read the pixmap's own storage.
		if(surfaceSrc==null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
			replicatedSrc=null;
			
			Pixmap pixmap=gc.getStipplePixmap();
			assert(pixmap!=null);

			sw=pixmap.getWidth();
			sh=pixmap.getHeight();
			surfaceSrc=pixmap.getDDXDrawable();
			Point patternShift=getDstOriginToSurfaceOffset(gc);
			// Adding the drawable-to-surface offset puts the pattern origin in surface
			// coordinates, the same space as c0 and r0 in execute.
			patOriginInSrc = new Point(gc.getTileStippleOrigin().x+patternShift.x,gc.getTileStippleOrigin().y+patternShift.y);
		}
	}
	

	private Point getDstOriginToSurfaceOffset(GC gc) {
		//get the distance from 0,0 of the dst to the top left corner of the surface backing the dst.
		//This is essentially a translation and conversion to surface coordinates of 0,0 of the dst.
		XRectangle dstBorderOffset = gc.getDrawable().translateAndConvertToSurface(new XRectangle(0,0,0,0), gc);
		
		return new Point(dstBorderOffset.getX(), dstBorderOffset.getY());
	}

	@Override
	public void fillSpans(Drawable pDraw, SpanIterator spanIterator, boolean fSorted) {
		surfaceOwner=pDraw.getDDXDrawable();
		try {
			surfaceSrc.acquireDrawingSurface();
			src=surfaceSrc.getBuffer();
			// Shifting right by 2 turns the stride into int words, the unit srcOff indexes.
			sstride=src.getStride()>>2;
			srcRawStorage=(replicatedSrc==null) ? (int [])src.getRawStorage() : replicatedSrc;
			if(replicatedSrc!=null) sstride=replicatedStride;
			
			// Both surfaces are released in the finally block, so a failure partway through the
			// fill still releases them.
			surfaceOwner.acquireDrawingSurface();

			//aquire access to the pixel storage we'll be drawing into
			surfaceBuffer=surfaceOwner.getBuffer();
			dstPixelStride=surfaceBuffer.getPixelStride();
			dstride=dstPixelStride;
			dstRawStorage=(int [])surfaceBuffer.getRawStorage();

			//get the offset from the drawable origin to the surface origin
			//This will be needed to translate pixel storage coordinates (dstRawStorage)
			//back to "client" coordinates.
			Point p=surfaceOwner.convertPointToSurface(new Point());
			xBias=p.x;
			yBias=p.y;
			
			//we reset the dirty areasd flags rectangle to a defunct state
			dirtyX1=Integer.MAX_VALUE; dirtyY1=Integer.MAX_VALUE; dirtyX2=Integer.MIN_VALUE; dirtyY2=Integer.MIN_VALUE;
			
			//now iterate across each rectangle of the compositeClip and fill in whatever we
			//can within each clip rectangle.
			for(Box box:compositeClip) {
				// Every span is visited once per clip box, so the iterator has to be rewound
				// before each box.
				spanIterator.rewind();
				fillClippedSpans(spanIterator,box);
			}
			
			
			//If we have a defunct rectangle, then we didn't fill anything
			//Otherwise we need to dirty the areas in the clip rectangle which we touched
			if(dirtyX1!=Integer.MAX_VALUE) {
				// The bounding box of the touched spans can cover gaps between clip boxes, so it
				// is cut back to the clip before being marked dirty.
				RegionWriter dirtyArea=RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1,dirtyY1,dirtyX2,dirtyY2));
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
			

		} finally {
			surfaceSrc.releaseDrawingSurface();
			surfaceOwner.releaseDrawingSurface();
		}
	}
	
	private void fillClippedSpans(SpanIterator spanIterator,Box box) {
		while(spanIterator.isCurrentSpanValid()) {
			int r=spanIterator.getY();
			int c;

			//skip spans out of vertical range
			if(r>=box.getY1() && r<box.getY2()) {
				//get horizontal range the span wants to be in
				c=spanIterator.getX();
				int lastCol=c+spanIterator.getWidth();;
	
				//skip spans that are not in the horizontal range at all
				if(lastCol>=box.getX1() && c<box.getX2()) {
					//limit bounds of the span to just within the horizontal range
					if(c<box.getX1()) c=box.getX1();
					if(lastCol>box.getX2()) lastCol=box.getX2();
			
					//calculate the area of the drawing surface the span will touch
					int biasRow=r+yBias;
					int biasCol=c+xBias;
					int biasLastCol=lastCol+xBias;
					
					//now widen the dirty area rectangle so that it includes the area touched
					if(dirtyX1>biasCol) dirtyX1=biasCol;
					if(dirtyX2<biasLastCol) dirtyX2=biasLastCol;
					if(dirtyY1>biasRow) dirtyY1=biasRow;
					// dirtyY2 is exclusive, one past the lowest row touched.
					if(dirtyY2<=biasRow) dirtyY2=biasRow+1;
					
					int width=lastCol-c;
			
					//now we perform the actual copy of pixels via the execute method
					execute(c,r,width);
				}
			}
		

			//move to the next span
			spanIterator.advanceToNextSpan();
		}
	}
	
	//******************** This section handles copying data.

	protected ISurfaceBuffer src;
	protected int sstride, dstride;
	protected IHasSurface surfaceSrc;
	protected int sw, sh;
	protected Point patOriginInSrc;

	//the source also may need to be a replica of the source pixmap supplied by the client
	protected int replicatedSrc[];
	protected int replicatedStride;

	static final int CHUNK_SIZE=32;
	static final int HIGH_ORDER_BIT=0x80000000;

	//copy by aliasing data
	public void execute(int c, int r, int w) {
		int c0=c;					//save off area of the span to copy (in dst coordinates)
		int r0=r;
		int w0=w;

		c0+=xBias; r0+=yBias;		//offset to raw storage space

		// The stipple row depends only on the surface row, so it is computed once per span.
		int yOriginInSrc=GC.computeOffset(r0, patOriginInSrc.y, sh);
	
		// Each cycle covers at most one stipple repeat, ending at the pattern's right edge. This
		// needs xOriginInSrc below sw, or w1 would not be positive and w0 would never shrink. With
		// sw=20, xOriginInSrc=15 and w0=50, the cycles copy 5, 20, 20 and 5 pixels.
		while(w0>0) {

			//We need to figure out which offset of the source pixmap we are copying from
			int xOriginInSrc=GC.computeOffset(c0, patOriginInSrc.x, sw);

			//restrict pixels to copy to as much as can fit within the source - x origin to avoid wrapping in our next copy cycle
			int w1=Math.min(w0, sw-xOriginInSrc);

			//offset line of final pixel storage to the left edge
			int pdst=r0*dstride+c0;
			
			//Offset the find source pixel storage to the first pixel of interest
			int srcOff=yOriginInSrc * sstride + ( xOriginInSrc >>5 ); 
			// srcOff is the int word holding stipple column xOriginInSrc, and srcBitOff is that
			// column's bit counted from the high end. Column 37 gives word 1, bit offset 5.
			int srcBitOff= xOriginInSrc & 0x1f;
	
			int width=w1;
			
			
			//if the source does not start on a word boundary, the partial first word
			//is handled bit by bit
			if(srcBitOff>0) { 
				int srcWord=srcRawStorage[srcOff++];
				// A zero word skips its remaining 32-srcBitOff pixels. If fewer pixels are left,
				// width goes negative, which also skips both loops below.
				if(srcWord==0) {
					//early-out for entirely zero words
					int skip=32-srcBitOff;
					pdst+=skip;
					width-=skip;
				} else {
					// 1<<31-srcBitOff parses as 1<<(31-srcBitOff), so offset 5 starts at bit 26.
					for(int bit=1<<31-srcBitOff;bit!=0 && width>0;bit>>>=1,--width) {
						if((srcWord&bit)!=0) {
							// pdst counts pixels, dindex is the int holding that pixel, and bindex
							// is its nibble slot, with 0 being the high nibble. Pixel 19 is int 2,
							// slot 3.
							int dindex=pdst>>3;
							int bindex=pdst&7;
							
							dstRawStorage[dindex]=(dstRawStorage[dindex]&(reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						}
						++pdst;
					}
					
					//if we've reached the end of the scanline then the following loops will be
					//skipped and we're direclty into another iteration of a copy cycle
				}
			}

			//copy pixels, one 32-bit chunk of the source at a time; chunks with no bits set
			//are skipped without touching the destination
			
			//copy entire 32 pixel chunks
			while(width>=CHUNK_SIZE) {
				width-=CHUNK_SIZE;
				int srcWord=srcRawStorage[srcOff++];
				
				if(srcWord!=0) {
					//iterate through each pixel in the previously loaded chunk's word
					for(int bit=HIGH_ORDER_BIT;bit!=0;bit>>>=1) {
						if((srcWord&bit)!=0) {
							int dindex=pdst>>3;
							int bindex=pdst&7;
							
							dstRawStorage[dindex]=(dstRawStorage[dindex]&(reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						}
						++pdst;
					}
				} else {
					pdst+=CHUNK_SIZE;
				}
			}
			
			//copy the remainder of pixels, now known to be less than 32
			if(width>0) {
				//the bit just past the last remaining pixel of the word stops the loop
				int padToFormat=1<<(32-width)-1;
				
				// padToFormat is 1<<(31-width) by precedence. A width of 3 gives bit 28, so bits
				// 31, 30 and 29 are used.
				int srcWord=srcRawStorage[srcOff];
				if(srcWord!=0) {
					for(int bit=HIGH_ORDER_BIT;bit!=padToFormat;bit>>>=1) {
						if((srcWord&bit)!=0) {
							int dindex=pdst>>3;
							int bindex=pdst&7;
							
							dstRawStorage[dindex]=(dstRawStorage[dindex]&(reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						}
						++pdst;
					}
				}
			}

			//move to the next block of the source
			w0-=w1; c0+=w1;
		}
	}

}
