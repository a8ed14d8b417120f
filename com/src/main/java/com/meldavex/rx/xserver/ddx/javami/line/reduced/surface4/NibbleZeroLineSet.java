/*
 * Draws zero-width polylines into a surface whose int storage packs eight 4-bit pixels per word.
 * Each touched pixel becomes (old AND a) XOR x, using the GC's reduced raster values. validate
 * builds per-position nibble masks from the GC and must run before polyLine, because drawing
 * indexes those arrays. polyLine locks the surface and loads its storage, stride and origin offset
 * into fields, then calls drawLine once per composite-clip box. After all boxes are drawn it
 * reports the accumulated dirty box and releases the surface.
 */
package com.meldavex.rx.xserver.ddx.javami.line.reduced.surface4;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.ddx.mi.line.MiZeroLine;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.gc.CapStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofPOINT;

import java.awt.Point;
import java.util.Set;

public class NibbleZeroLineSet extends MiZeroLine {

	/**
	 * Bits per pixel, so WORDMASK is 0xF and WORDSPERINT is 32 / 4 = 8 pixels per int.
	 */
	private final static int WORDBITS = 4;
	private final static int WORDMASK = (1 << WORDBITS) -1;
	private final static int WORDSPERINT = (Integer.SIZE / WORDBITS); 
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	
	private int dstPixelStride;
	private int []dstRawStorage;
	private int reducedAnd;
	private int reducedXor;
	/**
	 * Surface position of the drawable's origin; it is added to clip bounds and points so that all
	 * drawing and dirty tracking is in surface space.
	 */
	private int xBias;
	private int yBias;
	/**
	 * Bounding box of every segment in one polyLine call, with dirtyX2 and dirtyY2 one past the
	 * largest coordinate; seeding it with MAX/MIN lets polyLine tell whether anything was drawn.
	 */
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	
	/**
	 * Indexed by pixel position within an int, 0 to 7, where position 0 is the most significant
	 * nibble.
	 */
	private int []reducedAndMask;
	private int []reducedXorMask;
	private int []otherAndMask;
	
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		super.validate(gc, stateChanges);
		this.reducedAnd = gc.getReducedAND();
		this.reducedXor = gc.getReducedXOR();
		
		this.reducedAndMask = new int[WORDSPERINT];
		this.reducedXorMask = new int[WORDSPERINT];
		this.otherAndMask = new int[WORDSPERINT];
		for (int i =0; i < WORDSPERINT; i++){
			// Example: with reducedAnd 0x3 at i = 2 the shift is 28 - 8 = 20, giving 0x00300000,
			// and otherAndMask[2] is ~0x00F00000 = 0xFF0FFFFF, so their OR ANDs only that nibble
			// with 3.
			reducedAndMask[i] = (this.reducedAnd & WORDMASK) << ((Integer.SIZE-WORDBITS)-(i *WORDBITS));
			reducedXorMask[i] = (this.reducedXor  & WORDMASK) << ((Integer.SIZE-WORDBITS)-(i *WORDBITS));
			otherAndMask[i] = ~(WORDMASK << (((Integer.SIZE-WORDBITS)-(i *WORDBITS))));
		} 
	}
	
	@Override
	public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode,
			LISTofPOINT pptInit) {
	
		this.surfaceOwner = pDraw.getDDXDrawable();
		try{
			this.surfaceOwner.acquireDrawingSurface();
			this.surfaceBuffer = this.surfaceOwner.getBuffer();
			
			this.dstPixelStride = surfaceBuffer.getPixelStride();
			// Storage of any other array type fails this cast with ClassCastException.
			this.dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
			this.reducedAnd = pGC.getReducedAND();
			this.reducedXor = pGC.getReducedXOR();
			
			Point p = surfaceOwner.convertPointToSurface(new Point());
			this.xBias = p.x;
			this.yBias = p.y;
			
			this.dirtyX1 = Integer.MAX_VALUE;
			this.dirtyY1 = Integer.MAX_VALUE;
			this.dirtyX2 = Integer.MIN_VALUE;
			this.dirtyY2 = Integer.MIN_VALUE;
			
			
			this.currentY = 0;
			this.bias = pDraw.getScreen().miGetZeroLineBias();
			
			Region compositeClip = pGC.getBackedCompositeClip();
		
			// The whole point list is redrawn once per clip box, clipped to that box's inclusive
			// bounds; Box X2 and Y2 are exclusive, hence the -1.
			for (Box box : compositeClip){
				xleft = box.getX1() + xBias;
				ytop = box.getY1() + yBias;
				xright = (box.getX2() - 1) + xBias;
				ybottom = (box.getY2() - 1) + yBias;
			
				drawLine(pDraw, pGC, mode, pptInit);
			}
			
			// Skipped when no segment was processed; otherwise the box is trimmed to the clip so
			// that only reachable pixels are reported dirty.
			if (dirtyX1 != Integer.MAX_VALUE){
				RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
				dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
				surfaceOwner.dirtyRegion(dirtyArea);
			}
		} finally {
			surfaceOwner.releaseDrawingSurface();
			
		}
	}
	
	/**
	 * Runs every segment against the clip bounds held in xleft, ytop, xright and ybottom.
	 * Inherited helpers take their input from fields (x1..y2 in surface coordinates), and their
	 * results are read back from fields such as adx, signdx, e, newX1 and pt1Clipped.
	 */
	private void drawLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit){
		int npt = pptInit.nPoints();
		int ppt = 0;  /* index into the point list */
		
		
	    int oc1, oc2;
	    int e1, e2, len;
	    int clipdx, clipdy;
		int x=0,y=0;

	    int xstart = pptInit.getPointX(ppt);
	    int ystart = pptInit.getPointY(ppt);

	    short drawX = pDraw.getX();
	    short drawY = pDraw.getY();
	    if (pGC.isMiTranslate())
	    {
	    	xstart += drawX;
	    	ystart += drawY;
	    }
	    
	    x2 = xstart + xBias;
	    y2 = ystart + yBias;

		oc2 = getOutcodes (x2, y2, xleft, ytop, xright, ybottom);

		while (--npt > 0)
		{
		    x1 = x2;
		    y1 = y2;
		    oc1 = oc2;
		    ++ppt;

		    x2 = pptInit.getPointX(ppt);
		    y2 = pptInit.getPointY(ppt);
		    
		    // In Previous mode each point is an offset from the last endpoint, which already
		    // includes translation and bias.
		    if (pGC.isMiTranslate() && mode != CoordinateMode.Previous)
		    {
		    	x2 += drawX + xBias;
		    	y2 += drawY + yBias;
		    }
		    else if (mode == CoordinateMode.Previous)
		    {
			  x2 += x1;
			  y2 += y1;
		    }
		   
		  
		    dirtyX1 = Math.min(dirtyX1, Math.min(x1, x2));
		    dirtyX2 = Math.max(dirtyX2, Math.max(x1, x2)+1);
		    dirtyY1 = Math.min(dirtyY1, Math.min(y1, y2));
		    dirtyY2 = Math.max(dirtyY2, Math.max(y1, y2)+1);
		   
		    oc2 = getOutcodes (x2,y2,xleft, ytop, xright, ybottom);
			calcLineDeltas();

			if (adx > ady)
			{	/* X major line */
				// X-major setup: each x step adds e1 = 2*ady and each diagonal step adds e2 =
				// 2*ady - 2*adx; len counts x steps, so the loop does not draw the end point.
				e1 = (ady << 1) ;
				e2 = (e1 - (adx << 1));
				e = e1 - adx;  
				len = adx;

				fixupError();

	/* we have bresenham parameters and two points
	   all that's left is to draw the line */

				newX1 = x1;
				newY1 = y1;
				newX2 = x2;
				newY2 = y2;
				pt1Clipped = pt2Clipped = 0;

				if ((oc1 | oc2) != 0)
				{
					if (miZeroClipLine(oc1,oc2) == -1) 
			            continue;
					  // A clipped far end lies inside the box and must be drawn here, hence len++;
					  // an unclipped end is left to the next segment or the final-point step.
					  len = Math.abs(newX2 - newX1);
					  if (pt2Clipped != 0)
					    len++; 
					  if (pt1Clipped != 0)
					  {
					    clipdx = Math.abs(newX1 - x1);
					    clipdy = Math.abs(newY1 - y1);
					    // Catches up the error over the skipped start: clipdx x steps, clipdy of
					    // them diagonal, add clipdx*e1 + clipdy*(e2 - e1).
					    e = e+(clipdy*e2) + ((clipdx-clipdy)*e1);
					  }
				}
	    
				x = newX1;
				y = newY1;
			    
			 // Start Line Drawing Implementation
				int e3 = e2-e1;
				e = e - e1;
			
				// yStride is the pixel index; each int holds WORDSPERINT pixels
				int yStride = this.dstPixelStride *y + x;
			/* draw the line */
				if (signdy > 0)
				{
					if (signdx > 0)
					{
						// x is preset to the end because the loop advances only yStride;
						// afterwards x and y hold the end point used by the final-point draw.
						x += len;
						while (len-- > 0)
						{
							 // Draw Pixel at x,y -- adx > ady branch
							int dindex = yStride >> 3;
							// Example: pixel index 21 is int 21 >> 3 = 2, nibble 21 & 7 = 5.
							// Because & binds tighter than ^, the nibble becomes (old & and) ^ xor
							// and the other seven nibbles stay unchanged.
							int bindex = yStride & (WORDSPERINT-1);
							this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						    yStride++;
						    e = e + e1;
						    if ( e >= 0){
						    	y++;
						    	yStride+=this.dstPixelStride;
	                            e = e + e3;
						    }
						}
					}
					else
					{
						x -= len;
						while (len-- > 0)
						{
							int dindex = yStride >> 3;
							int bindex = yStride & (WORDSPERINT-1);
							this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						    yStride--;
						    e = e + e1;
						    if ( e >= 0){
						    	y++;
						    	yStride+=this.dstPixelStride;
	                            e = e + e3;
						    }
						}
					}
				}
				else
				{
					if (signdx > 0)
					{
						x += len;
						while (len-- > 0)
						{
							int dindex = yStride >> 3;
							int bindex = yStride & (WORDSPERINT-1);
							this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						    yStride++;
						    e = e + e1;
						    if ( e >= 0){
						    	y--;
						    	yStride-=this.dstPixelStride;
	                            e = e + e3;
						    }
						}
					}
					else
					{
						x -= len;
						while (len-- > 0)
						{
							int dindex = yStride >> 3;
							int bindex = yStride & (WORDSPERINT-1);
							this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						    yStride--;
						    e = e + e1;
						    if ( e >= 0){
						    	y--;
						    	yStride-=this.dstPixelStride;
	                            e = e + e3;
						    }
						}
					}
				}
			} /* if X major line */
			else
			{
		/* Y major line */	
				e1 = adx << 1;
			    // Y-major mirrors the X-major case with the axes swapped: len counts rows and each
			    // y step adds 2*adx.
			    e2 = e1 - (ady << 1);
			    e = e1 - ady;
			    len = ady;
	    
			setYMajorOctant();

			  fixupError();

			newX1 = x1;
			newY1 = y1;
			newX2 = x2;
			newY2 = y2;
			pt1Clipped = pt2Clipped = 0;
			if ((oc1 | oc2) != 0)
			{
		    	if (miZeroClipLine(oc1, oc2) == -1)
				continue;
		    
				len = Math.abs(newY2 - newY1);
				if (pt2Clipped != 0)
				    len++; 
				
				if (pt1Clipped != 0)
				{
				    clipdx = Math.abs(newX1 - x1);
				    clipdy = Math.abs(newY1 - y1);
				    // The catch-up swaps clipdx and clipdy because y is the major axis here.
				    e = e+(clipdx*e2) + ((clipdy-clipdx)*e1);
				}
			}
	    
			x = newX1;
			y = newY1;
			
			int e3 = e2-e1;
			e = e - e1;
			// yStride is the current row's start and x is added per pixel, since x moves only on
			// minor steps.
			int yStride = this.dstPixelStride *y;
		
			/* draw the line */
			if (signdy > 0)
			{
				if (signdx > 0)
				{
					y += len;
					while (len-- > 0)
					{
						// Draw Pixel
						int dindex = (yStride+x) >> 3;
						int bindex = (yStride+x) & (WORDSPERINT-1);
					    this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						e = e + e1;
						if (e >= 0){
							x++;
							e = e + e3;
						}
						yStride+=this.dstPixelStride;
					}
				}
				else
				{
					y += len;
					while (len-- > 0)
					{
						int dindex = (yStride+x) >> 3;
						int bindex = (yStride+x) & (WORDSPERINT-1);
					    this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						e = e + e1;
						if (e >= 0){
							x--;
							e = e + e3;
						}
						yStride+=this.dstPixelStride;
					}
				}
			}
			else
			{
				if (signdx > 0)
				{
					y -= len;
					while (len-- > 0)
					{
						int dindex = (yStride+x) >> 3;
						int bindex = (yStride+x) & (WORDSPERINT-1);
					    this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						e = e + e1;
						if (e >= 0){
							x++;
							e = e + e3;
						}
						yStride-=this.dstPixelStride;
					}
				}
				else
				{
					y -= len;
					while (len-- > 0)
					{
						int dindex = (yStride+x) >> 3;
						int bindex = (yStride+x) & (WORDSPERINT-1);
					    this.dstRawStorage[dindex] = this.dstRawStorage[dindex] & ((reducedAndMask[bindex] | otherAndMask[bindex])) ^ reducedXorMask[bindex];
						e = e + e1;
						if (e >= 0){
							x--;
							e = e + e3;
						}
						yStride-=this.dstPixelStride;
					}
				}
			}
			} /* else Y major line */
		}

		// ppt == 1 means the polyline has just two points, so its end is drawn even when it equals
		// the start.
		if (pt2Clipped == 0 && pGC.getCapStyle() != CapStyle.NotLast &&
		    (
			(xstart + xBias != x2) ||
			(ystart + yBias != y2) ||
			(ppt == 1)))
		{

			/* draw the final point unless it was clipped, or the
			   polyline is closed and the point was already drawn */

	        // Draw Pixel
			int dindex = this.dstPixelStride *y + x;
			// This is the same nibble update as in the loops, but the index comes straight from
			// the end point in x and y.
			this.dstRawStorage[dindex >> 3] = this.dstRawStorage[dindex >> 3] & ((reducedAndMask[dindex & WORDSPERINT-1] | otherAndMask[dindex & WORDSPERINT-1])) ^ reducedXorMask[dindex & WORDSPERINT-1];
		} 
	}
}
