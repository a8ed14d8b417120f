/*
 * Draws zero-width polylines into an 8-bit byte-array surface by XORing each touched pixel with
 * the GC's reduced XOR byte. polyLine locks the surface, caches its storage, row stride and
 * drawable-to-surface offset in fields, and calls drawLine once per composite-clip box, which it
 * loads into the inherited bounds. drawLine rasterizes each segment with a Bresenham error term,
 * clipping as needed, and grows the dirty rectangle. polyLine reports that rectangle before
 * releasing the surface.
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
import java.util.Iterator;
import java.util.Set;

public class ByteZeroLineXor extends MiZeroLine {
	private IDDXDrawable surfaceOwner;
	private ISurfaceBuffer surfaceBuffer;
	private int dstPixelStride;
	private byte[] dstRawStorage;
	/**
	 * This is the only raster-op term used: each pixel becomes dst ^ reducedXor, so drawing the
	 * same pixel twice restores it.
	 */
	private byte reducedXor;
	private int xBias, yBias, dirtyX1, dirtyX2, dirtyY1, dirtyY2;
	
	@Override
	public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
		super.validate(gc, stateChanges);
		
		reducedXor = (byte)gc.getReducedXOR();
	}
	
	@Override
	public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
		surfaceOwner = pDraw.getDDXDrawable();
		
		try {
			surfaceOwner.acquireDrawingSurface();
			surfaceBuffer = surfaceOwner.getBuffer();
			dstPixelStride = surfaceBuffer.getPixelStride();
			dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
			reducedXor = (byte)pGC.getReducedXOR();
			
			// Converting the origin gives the offset applied to points and clip boxes; for
			// example, a result of (10, 20) moves point (3, 4) to (13, 24).
			Point p = surfaceOwner.convertPointToSurface(new Point());
			xBias = p.x;
			yBias = p.y;
			
			dirtyX1 = Integer.MAX_VALUE;
			dirtyY1 = Integer.MAX_VALUE;
			dirtyX2 = Integer.MIN_VALUE;
			dirtyY2 = Integer.MIN_VALUE;
			
			currentY = 0;
			bias = pDraw.getScreen().miGetZeroLineBias();
			
			Region	compositeClip;
			Box box;
			{ compositeClip = pGC.getBackedCompositeClip();
				// The full polyline is redrawn for each clip box. Outcodes and miZeroClipLine test
				// against the bounds set here.
				Iterator<Box> iter = compositeClip.iterator();
				while(iter.hasNext()) {
					box = iter.next();
					xleft = box.getX1() + xBias;
					ytop = box.getY1() + yBias;
					xright = box.getX2()-1 + xBias;
					ybottom = box.getY2()-1 + yBias;
					drawLine(pDraw, pGC, mode, pptInit);
				}
			} {
				// The dirty update is skipped when no segment was processed.
				if (dirtyX1 != Integer.MAX_VALUE) {
					RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
					dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
					surfaceOwner.dirtyRegion(dirtyArea);
				}
			}
		}
		finally {
			// This runs on every exit from the try, so the surface lock is given back even when
			// drawing throws.
			surfaceOwner.releaseDrawingSurface();
		}
	}
	
	/**
	 * Rasterizes each segment of pptInit against the current clip box. A one-point list draws
	 * nothing: the loop never runs, and the cap test fails because xstart equals x2.
	 */
	private void drawLine(Drawable pDraw,GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
		int 			y;
		int				e1,e2,e3;
		int				npt;
		int 			oc1, oc2;
		int				xstart;
		int       ystart;
		int       ppt;
		int 			x;
		int				len;
		int       addrl;
		x=y=0;
		ppt = 0;
		npt = pptInit.nPoints();
		xstart = pptInit.getPointX(ppt);
		ystart = pptInit.getPointY(ppt);
			short drawX = pDraw.getX();
			short drawY = pDraw.getY();
		if(pGC.isMiTranslate())
		{
		 xstart += drawX;
		 ystart += drawY;
		}
		// xstart/ystart are kept in surface coordinates so the closing test at the end can compare
		// them directly with x2/y2.
		xstart += xBias;
		ystart += yBias;
		x2 = xstart;
		y2 = ystart;
		
		oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
		while(--npt > 0) {
		    x1 = x2;
		    y1 = y2;
		    oc1 = oc2;
		    ppt++;
		    x2 = pptInit.getPointX(ppt);
		    y2 = pptInit.getPointY(ppt);
		    if (pGC.isMiTranslate() && (mode != CoordinateMode.Previous))
		    {
			x2 += drawX+xBias;
			y2 += drawY+yBias;
		    }
		    else if (mode==CoordinateMode.Previous)
		    {
			x2 += x1;
			y2 += y1;
		    }
		    
		    // The dirty box grows by the unclipped endpoints, even for segments later found to lie
		    // outside this box.
		    dirtyX1 = Math.min(dirtyX1, Math.min(x1, x2));
		    dirtyX2 = Math.max(dirtyX2, Math.max(x1, x2) + 1);
		    dirtyY1 = Math.min(dirtyY1, Math.min(y1, y2));
		    dirtyY2 = Math.max(dirtyY2, Math.max(y1, y2) + 1);    
			
		    oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
		    calcLineDeltas();
		    
		    // adx/ady and signdx/signdy are read after calcLineDeltas; the larger delta picks the
		    // major axis.
		    if (adx > ady)
		    {
			e1 = ady << 1;
			e2 = e1 - (adx << 1);
			e = e1 - adx;
			// Unclipped, len = adx leaves out the final pixel, which the next segment or the cap
			// step paints.
			len =  adx;
			 fixupError();
			{
			newX1 = x1;
			newY1 = y1;
			newX2 = x2;
			newY2 = y2;
		    pt1Clipped = 0;
			pt2Clipped = 0;
			if((oc1 | oc2) != 0)
			{
			   int result1= miZeroClipLine(oc1, oc2);
			    	if (result1 == -1 ) 
					 continue;
						// After clipping, len spans the visible part. For example, x clipped to
						// 3..8 gives 5, or 6 when the far end was clipped and must be painted
						// here.
						len = Math.abs(newX2 - newX1);
				if (pt2Clipped != 0) len++;
				    if (pt1Clipped != 0) 
					{
						// skip the first bits of line
						int clipdx = Math.abs(newX1 - x1);
						int clipdy = Math.abs(newY1 - y1);
						e += (clipdy * e2) + ((clipdx - clipdy) * e1);
					}
			}
			}; x = newX1;
			y = newY1;
			e3 = e2-e1;
			e -= e1;
			// This is the index of pixel (x, y), where dstPixelStride is the number of bytes per
			// row.
			addrl =(dstPixelStride * y + x);
			if(signdy > 0)
			{
			 if (signdx > 0)
			  {
			  x += len;
			  while (len-- > 0)
				  {
					  dstRawStorage[addrl] = (byte)(dstRawStorage[addrl] ^ reducedXor);
					
				  addrl++;
				  e += e1;
				  // When e reaches zero, the accumulated minor-axis error calls for a step, so the
				  // index moves one row.
				  if (e >= 0)
				   {
					y++;
					addrl += dstPixelStride;
					e += e3;
				   }
				  }
			}	
			else
			{
			  x -= len;
			while (len-- > 0)
			    {
					dstRawStorage[addrl] = (byte)(dstRawStorage[addrl] ^ reducedXor);
				addrl--;
				e += e1;
				if (e >= 0)
				  {
				  y++;
				  addrl += dstPixelStride;
				  e += e3;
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
				dstRawStorage[addrl] = (byte)(dstRawStorage[addrl] ^ reducedXor);
				addrl++;
				e += e1;
				if (e >= 0)
				  {
				    y--;
				addrl -=dstPixelStride;
				e += e3;
				  }
			      }
				}
			      else
				{
			   x -= len;
			   while (len-- > 0)
			     {
				dstRawStorage[addrl] = (byte)(dstRawStorage[addrl] ^ reducedXor);
				addrl--;
				   e += e1;
				   if (e >= 0)
				     {
					     y--;
					addrl -= dstPixelStride;
					e += e3;
				     }
			     }
			}
		    }
		    }
		    else
		    {
			// These are the same terms with the axes swapped: adx=1, ady=3 gives e1=2, e2=-4,
			// e=-1.
			e1 = adx << 1;
			e2 = e1 - (ady << 1);
			e = e1 - ady;
			len = ady;
			setYMajorOctant();
			fixupError();
			{
			newX1 = x1;
			newY1 = y1;
			newX2 = x2;
			newY2 =  y2;
			pt1Clipped = 0;
			pt2Clipped = 0;
			if((oc1 | oc2) != 0)
			{
			  int result1= miZeroClipLine(oc1, oc2);
				if (result1 == -1)
					continue;
				    // In the Y-major case, the length counts rows.
				    len = Math.abs(newY2 - newY1);
				if (pt2Clipped != 0) len++;
				    if (pt1Clipped != 0) 
					    // skip the first bits of line
					    {
						int clipdx = Math.abs(newX1 - x1);
						int clipdy = Math.abs(newY1 - y1);
						e += (clipdx * e2) + ((clipdy - clipdx) * e1);
					    }
			}
			}
			x = newX1;
			y = newY1;
			e3 = e2 - e1;
			e -= e1;
			// Only the row offset is kept in addrl; x is added on each write because it can change
			// inside the loop.
			addrl = dstPixelStride * y;
			if(signdy >0)
			{
			if (signdx > 0)
		        {
			// Start one row back, because each iteration advances a row before writing.
			addrl -= dstPixelStride;
			y += len;
			while (len-- > 0)
			    {
				addrl += dstPixelStride;
				dstRawStorage[addrl + x] = (byte)(dstRawStorage[addrl + x] ^ reducedXor);
				e += e1;
				if (e >= 0)
				  {
					x++;
					e += e3;
				}
			    }
			}
		    else
		    {
			addrl -= dstPixelStride;
			y += len;
			while (len-- > 0)
			{
			    addrl += dstPixelStride;
				dstRawStorage[addrl + x] = (byte)(dstRawStorage[addrl + x] ^ reducedXor);
			e += e1;
			if (e >= 0)
			    {
				x--;
				e += e3;
			    }	
			}
		    }
		    }		
		    else
		    {
		      if (signdx > 0)
			{
		   addrl += dstPixelStride;
		   y -= len;
		   while (len-- > 0)
		     {
			addrl -= dstPixelStride;
				dstRawStorage[addrl + x] = (byte)(dstRawStorage[addrl + x] ^ reducedXor);
			e += e1;
			if (e >= 0)
			  {
				x++;
				e += e3;
			}    
		      }
	}
			else
			{
			addrl += dstPixelStride;
			y -= len;
			while (len-- > 0)
			{
			    addrl -= dstPixelStride;
				dstRawStorage[addrl + x] = (byte)(dstRawStorage[addrl + x] ^ reducedXor);
			e += e1;
			if (e >= 0)
			{
				x--;
				e += e3;
			}    
			}	
			}
		    }		
        }
		}
		// The last endpoint is painted unless it was clipped or the cap is NotLast. A polyline of
		// two or more segments that ends on its start skips it, since XORing the start pixel a
		// second time would erase it; a single segment (ppt == 1) still gets it.
		if (pt2Clipped==0 && pGC.getCapStyle() != CapStyle.NotLast && (xstart != x2 || ystart != y2 || ppt == 1))
		{
			// (x, y) was moved to the segment's end before that segment's loop ran.
			dstRawStorage[dstPixelStride * y + x] = (byte)(dstRawStorage[dstPixelStride * y + x] ^ reducedXor);
		}
	}
}
