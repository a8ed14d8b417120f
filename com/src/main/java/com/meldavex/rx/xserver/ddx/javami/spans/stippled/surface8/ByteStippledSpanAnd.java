package com.meldavex.rx.xserver.ddx.javami.spans.stippled.surface8;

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
 * Fills spans with the GC stipple on a surface holding one byte per pixel. Pixels under a set
 * stipple bit are ANDed with reducedAnd, and pixels under a clear bit are left unchanged.
 */
public class ByteStippledSpanAnd implements IGCOpsFillSpans {

	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte []dstRawStorage;
	private int []srcRawStorage;
	private byte reducedAnd;
	private int xBias;
	private int yBias;
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	private Region compositeClip;

	private static final Set<GCChangeAttributes> STIPPLE_FILL_SET=EnumSet.of(GCChangeAttributes.GCStipple, GCChangeAttributes.GCTileStipXOrigin, GCChangeAttributes.GCTileStipYOrigin);

	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		// The cast keeps only the low 8 bits, matching one byte per pixel.
		reducedAnd=(byte)gc.getReducedAND();
		compositeClip=gc.getBackedCompositeClip();

		// The stipple source and pattern origin are refetched only on first use or when the
		// stipple or its origin changed. Clearing replicatedSrc makes fillSpans read the pixmap's
		// own storage.
		if(surfaceSrc==null || Enumerations.containsAny(stateChanges, STIPPLE_FILL_SET)) {
			replicatedSrc=null;
			
			Pixmap pixmap=gc.getStipplePixmap();
			assert(pixmap!=null);

			sw=pixmap.getWidth();
			sh=pixmap.getHeight();
			surfaceSrc=pixmap.getDDXDrawable();
			Point patternShift=getDstOriginToSurfaceOffset(gc);
			// Adding the drawable-to-surface offset puts the pattern origin in surface
			// coordinates, matching c0 and r0 in execute.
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
			
			// Both surfaces are released in the finally block even if the fill fails partway.
			surfaceOwner.acquireDrawingSurface();

			//aquire access to the pixel storage we'll be drawing into
			surfaceBuffer=surfaceOwner.getBuffer();
			dstPixelStride=surfaceBuffer.getPixelStride();
			dstride=dstPixelStride;
			dstRawStorage=(byte [])surfaceBuffer.getRawStorage();

			//get the offset from the drawable origin to the surface origin
			//This will be needed to translate pixel storage coordinates (dstRawStorage)
			//back to "client" coordinates.
			Point p=surfaceOwner.convertPointToSurface(new Point());
			xBias=p.x;
			yBias=p.y;
			
			dirtyX1=Integer.MAX_VALUE; dirtyY1=Integer.MAX_VALUE; dirtyX2=Integer.MIN_VALUE; dirtyY2=Integer.MIN_VALUE;
			
			//now iterate across each rectangle of the compositeClip and fill in whatever we
			//can within each clip rectangle.
			for(Box box:compositeClip) {
				// Every span is visited once per clip box, so the iterator is rewound first.
				spanIterator.rewind();
				fillClippedSpans(spanIterator,box);
			}
			
			
			//if we were actually doing something here...go ahead and dirty the areas of the surface touched
			//the dirty area rectangle will be defunct if we hadn't done anything in here
			if(dirtyX1!=Integer.MAX_VALUE) {
				// The bounding box can cover gaps between clip boxes, so it is cut back to the
				// clip before being marked dirty.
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
				int lastCol=c+spanIterator.getWidth();
	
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

		int yOriginInSrc=GC.computeOffset(r0, patOriginInSrc.y, sh);
	
		// Each cycle ends at the stipple's right edge, which needs xOriginInSrc below sw so w1
		// stays positive. With sw=20, xOriginInSrc=15 and w0=50, the cycles copy 5, 20, 20 and 5
		// pixels.
		while(w0>0) {

			//We need to figure out which offset of the source pixmap we are copying from
			int xOriginInSrc=GC.computeOffset(c0, patOriginInSrc.x, sw);

			//restrict pixels to copy to as much as can fit within the source - x origin to avoid wrapping in our next copy cycle
			int w1=Math.min(w0, sw-xOriginInSrc);

			//offset line of final pixel storage to the left edge
			int pdst=r0*dstride+c0;
			
			//Offset the find source pixel storage to the first pixel of interest
			int srcOff=yOriginInSrc * sstride + ( xOriginInSrc >>5 ); 
			// Column 37 gives word 1 and bit offset 5, counted from the high bit.
			int srcBitOff= xOriginInSrc & 0x1f;
	
			int width=w1;
			
			
			//if the source does not start on a word boundary, the partial first word
			//is handled bit by bit
			if(srcBitOff>0) { 
				int srcWord=srcRawStorage[srcOff++];
				// When fewer than 32-srcBitOff pixels remain, width goes negative, which skips
				// both loops below.
				if(srcWord==0) {
					//early-out for entirely zero words
					int skip=32-srcBitOff;
					pdst+=skip;
					width-=skip;
				} else {
					// The shift parses as 1<<(31-srcBitOff), so offset 5 starts at bit 26.
					for(int bit=1<<31-srcBitOff;bit!=0 && width>0;bit>>>=1,--width) {
						if((srcWord&bit)!=0) {
							// pdst indexes the byte array directly, since each pixel is one byte.
							dstRawStorage[pdst]&=reducedAnd;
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
							dstRawStorage[pdst] &= reducedAnd;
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
				
				// padToFormat is 1<<(31-width) by precedence. A width of 3 stops at bit 28, after
				// bits 31, 30 and 29.
				int srcWord=srcRawStorage[srcOff];
				if(srcWord!=0) {
					for(int bit=HIGH_ORDER_BIT;bit!=padToFormat;bit>>>=1) {
						if((srcWord&bit)!=0) {
							dstRawStorage[pdst] &= reducedAnd;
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
