/*
 * Draws zero-width polylines into a surface that stores one pixel per byte, ANDing each touched
 * pixel with the GC's reduced AND value. polyLine locks the surface and loads the byte array,
 * stride and drawable offset into fields. It then calls drawLine once per composite-clip box,
 * after storing that box's inclusive bounds in the inherited clip fields. drawLine walks the
 * segments with Bresenham stepping, using inherited helpers for deltas, outcodes and clipping. It
 * also widens a dirty box, which polyLine intersects with the clip and reports before releasing
 * the surface.
 */
package com.meldavex.rx.xserver.ddx.javami.line.reduced.surface8;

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

public class ByteZeroLineAnd extends MiZeroLine {

	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	
	private int dstPixelStride;
	private byte []dstRawStorage;
	/**
	 * A byte so it can be ANDed into byte storage; the cast keeps the low 8 bits of the GC value.
	 */
	private byte reducedAnd;
	private int xBias;
	private int yBias;
	/**
	 * Running bounding box of drawn segments, with exclusive far edges; MAX/MIN seeds mark it as
	 * empty.
	 */
	private int dirtyX1;
	private int dirtyX2;
	private int dirtyY1;
	private int dirtyY2;
	
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		super.validate(gc, stateChanges);
		this.reducedAnd = (byte) gc.getReducedAND();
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
			this.dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
			this.reducedAnd = (byte) pGC.getReducedAND();	
			
			Point p = surfaceOwner.convertPointToSurface(new Point());
			this.xBias = p.x;
			this.yBias = p.y;
			
			// Reset on every call so that earlier drawing does not widen this call's dirty area.
			this.dirtyX1 = Integer.MAX_VALUE;
			this.dirtyY1 = Integer.MAX_VALUE;
			this.dirtyX2 = Integer.MIN_VALUE;
			this.dirtyY2 = Integer.MIN_VALUE;
			
			
			this.currentY = 0;
			this.bias = pDraw.getScreen().miGetZeroLineBias();
			
			Region compositeClip = pGC.getBackedCompositeClip();
		
			// The full point list is redrawn for each clip box, because each pass only draws what
			// falls inside the current box.
			for (Box box : compositeClip){
				xleft = box.getX1() + xBias;
				ytop = box.getY1() + yBias;
				xright = (box.getX2() - 1) + xBias;
				ybottom = (box.getY2() - 1) + yBias;
			
				drawLine(pDraw, pGC, mode, pptInit);
			}
			
			// Only when at least one segment was processed; trimming to the clip limits the
			// reported area to pixels that could change.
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
	 * The helpers take no arguments for coordinates, so the current segment travels through the
	 * inherited x1..y2 fields and the results come back through fields such as adx, e and newX1.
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
		    
		    // Previous-mode points are offsets from x1/y1, which already carry translation and
		    // bias.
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
				// Each x step adds e1 = 2*ady and each diagonal step adds e2; the loop leaves the
				// end point undrawn.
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
					  // A clipped far end lies inside the box and is drawn here; an unclipped end
					  // is drawn by the next segment or the final step.
					  len = Math.abs(newX2 - newX1);
					  if (pt2Clipped != 0)
					    len++; 
					  if (pt1Clipped != 0)
					  {
					    clipdx = Math.abs(newX1 - x1);
					    clipdy = Math.abs(newY1 - y1);
					    // Adds the error of the skipped clipdx x steps, clipdy of which were
					    // diagonal.
					    e = e+(clipdy*e2) + ((clipdx-clipdy)*e1);
					  }
				}
	    
				x = newX1;
				y = newY1;
			    
			 // Start Line Drawing Implementation
				int e3 = e2-e1;
				e = e - e1;
			
				int yStride = this.dstPixelStride *y + x;
			/* draw the line */
				if (signdy > 0)
				{
					if (signdx > 0)
					{
						// x is preset to the end because only yStride moves in the loop, leaving x
						// and y at the segment's end point.
						x += len;
						while (len-- > 0)
						{
							 // Draw Pixel at x,y -- adx > ady branch
						      this.dstRawStorage[(yStride)] &= this.reducedAnd;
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
						      this.dstRawStorage[(yStride)] &= this.reducedAnd;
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
						      this.dstRawStorage[(yStride)] &= this.reducedAnd;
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
						      this.dstRawStorage[(yStride)] &= this.reducedAnd;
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
			    // Axes swap for the Y-major case: len counts rows and e1 = 2*adx is added per row.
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
				    e = e+(clipdx*e2) + ((clipdy-clipdx)*e1);
				}
			}
	    
			x = newX1;
			y = newY1;
			
			int e3 = e2-e1;
			e = e - e1;
			// Row start; x is added per pixel because it changes only on minor steps.
			int yStride = this.dstPixelStride *y;
		
			/* draw the line */
			if (signdy > 0)
			{
				if (signdx > 0)
				{
					// y is preset to the end row for the final-point draw.
					y += len;
					while (len-- > 0)
					{
						// Draw Pixel
					    this.dstRawStorage[(yStride+x)] &= this.reducedAnd; 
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
					    this.dstRawStorage[(yStride+x)] &= this.reducedAnd; 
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
					    this.dstRawStorage[(yStride+x)] &= this.reducedAnd; 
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
					    this.dstRawStorage[(yStride+x)] &= this.reducedAnd; 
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

		 /* draw the final point unless it was clipped, or the
		    polyline is closed and the point was already drawn */
		if (pt2Clipped == 0 && pGC.getCapStyle() != CapStyle.NotLast &&
		    ((xstart + xBias != x2) || (ystart + yBias != y2) || (ppt == 1)))
		{
	        // Draw Pixel
			int dindex = this.dstPixelStride *y + x;
			// The explicit cast is needed because & promotes to int; x and y are the last
			// segment's end point, set before its loop.
			this.dstRawStorage[dindex] = (byte) (this.dstRawStorage[dindex] &  this.reducedAnd);
		} 
	}
}
