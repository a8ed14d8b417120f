/*
 * Draws zero-width polylines into a 32-bit int surface by ANDing every pixel it covers with the
 * GC's reduced AND mask. polyLine locks the drawable's surface and caches its buffer, row stride
 * and the drawable-to-surface offset in fields. For each box of the composite clip, it sets the
 * inherited clip bounds and calls drawLine, which steps each segment with clipped Bresenham
 * arithmetic. A bounding box of segment endpoints is gathered in drawLine; polyLine reports it as
 * damage, intersected with the clip, before the surface is released in finally. drawLine only
 * works after polyLine has set the fields.
 */
package com.meldavex.rx.xserver.ddx.javami.line.reduced.surface32;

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

/**
 * An implementation of a reduced(BBP) raster-op AND zeroline renderer that
 * renders into an INT/32bbp surface.
 */
public class IntZeroLineAnd extends MiZeroLine {

    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    /**
     * Elements per surface row; ± this value moves the write index one pixel vertically.
     */
    private int dstPixelStride;
    /**
     * Row-major int pixels of the locked surface, indexed as stride * y + x in surface
     * coordinates.
     */
    private int[] dstRawStorage;
    /**
     * Mask ANDed into each drawn pixel, so bits clear in it are cleared in the pixel.
     */
    private int reducedAnd;
    /**
     * Surface offset of the drawable's origin, added to points and clip bounds so all arithmetic
     * happens in surface coordinates.
     */
    private int xBias;
    private int yBias;
    /**
     * Endpoint bounding box for one polyLine call, with X2/Y2 exclusive; it starts inverted, so X1
     * at MAX_VALUE afterwards means no segment ran.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    /**
     * Runs base validation and caches the AND mask; polyLine refreshes it from the GC it is given.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        super.validate(gc, stateChanges);
        reducedAnd = gc.getReducedAND();
    }

    @Override
    public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {

        surfaceOwner = pDraw.getDDXDrawable();
        
        try {
        
            // Lock taken inside try so that finally always releases it; the int[] cast throws
            // ClassCastException on other storage types.
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
            reducedAnd = pGC.getReducedAND();
            
            // The surface position of drawable (0,0) is the offset added to every coordinate.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            
            //Damage tracking data initialization.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;
    
            currentY = 0;
            bias = pDraw.getScreen().miGetZeroLineBias();

	    Region compositeClip = pGC.getBackedCompositeClip();

            // Each clip box gets a full pass over the polyline, limited to that box.
            for (Box box : compositeClip)
            {
                // Box right and bottom are exclusive, so 1 is subtracted to get the inclusive
                // limits used by outcodes and clipping.
                xleft = box.getX1() + xBias;
                ytop = box.getY1() + yBias;
                xright = box.getX2() - 1 + xBias;
                ybottom = box.getY2() - 1 + yBias;
    
                drawLine(pDraw, pGC, mode, pptInit);
            }
    
            //If we modified pixels, mark the damage region.
            if (dirtyX1 != Integer.MAX_VALUE) {
                // The box is built from unclipped endpoints, so it is trimmed by the clip in
                // surface space before being marked dirty.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
    
            }
                
        } finally {
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * ANDs the segments of the polyline that fall inside the current box. The end pixel is left
     * out of each segment's loop, so a shared vertex is written once, by the segment starting
     * there, and only the polyline's last point is written after the loop.
     */
    private void drawLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        int npt = pptInit.nPoints();            /* number of points in polyline */
        int ppt = 0;
        int xstart = pptInit.getPointX(ppt); /* start of a segment */
        int ystart = pptInit.getPointY(ppt);

        int x = 0;
        int y = 0;
        int oc1;                       /* outcode of first point */
        int oc2;                       /* outcode of second point */
   
        short drawX = pDraw.getX();
        short drawY = pDraw.getY();
        if (pGC.isMiTranslate()) {
            xstart += drawX;
            ystart += drawY;
        }
    
        // The start is biased in place, so the closing check at the end compares surface
        // coordinates directly.
        xstart += xBias;
        ystart += yBias;
        x2 = xstart;
        y2 = ystart;
    
        oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
        // One pass per segment, npt - 1 in all; a lone point draws nothing here.
        while (--npt > 0)
        {
            x1 = x2;
            y1 = y2;
            oc1 = oc2;
            ppt++;
            x2 = pptInit.getPointX(ppt);
            y2 = pptInit.getPointY(ppt);
            // Absolute points get the drawable position and bias; Previous-mode points are offsets
            // from the prior point, which already includes both.
            if (pGC.isMiTranslate() && mode != CoordinateMode.Previous) {
                x2 += drawX + xBias;
                y2 += drawY + yBias;
            } else if (mode == CoordinateMode.Previous) {
                x2 += x1;
                y2 += y1;
            }

            // track dirtyness
            dirtyX1 = Math.min(dirtyX1, Math.min(x1, x2));
            // +1 gives an exclusive right and bottom edge, matching Box.
            dirtyX2 = Math.max(dirtyX2, Math.max(x1, x2) + 1);
            dirtyY1 = Math.min(dirtyY1, Math.min(y1, y2));
            dirtyY2 = Math.max(dirtyY2, Math.max(y1, y2) + 1);

            oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
            // Sets the adx, ady, signdx and signdy read below.
            calcLineDeltas();

            /* we have bresenham parameters and two points, all validated */
            int e3;
            if (adx > ady) /* X major line */
            {
                // Doubled integer error terms: (0,0)→(5,1) gives e1 = 2, e2 = -8 and e = -3.
                int e1 = ady << 1;
                int e2 = e1 - (adx << 1);
                e = e1 - adx;
    
                int length = adx;        /* don't draw endpoint in main loop */
                fixupError();
    
                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
    
                pt1Clipped = 0;
                pt2Clipped = 0;
    
                if ((oc1 | oc2) != 0)
                {
                    // -1 means no part of the segment lies in the box; x2, y2 are left unclipped,
                    // so the next segment chains correctly.
                    int result = miZeroClipLine(oc1, oc2);
                    if (result == -1)
                        continue;
    
                    length = Math.abs(newX2 - newX1);
                    // A clipped end is the box's last pixel on the line, so it is included.
                    if (pt2Clipped != 0)
                        length++;
                    if (pt1Clipped != 0)
                    {
                        // Replays the skipped steps on e: clipdy diagonal steps at e2 each and the
                        // rest at e1 each.
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        e += clipdy * e2 + (clipdx - clipdy) * e1;
                    }
                }

                x = newX1;
                y = newY1;

                // The loop adds e1 before testing, so e3 = e2 - e1 nets a diagonal step to e2. For
                // (0,0)→(5,1), ignoring any fixupError change, e runs -3, -1, 1→-9, -7, -5,
                // drawing (0,0), (1,0), (2,0), (3,1) and (4,1).
                e3 = e2 - e1;
                e -= e1;
                int ystride = dstPixelStride * y + x;
                if (signdy > 0)
                {
                    if (signdx > 0) {
                        // x is set to the end column at once, since only ystride and y move in the
                        // loop; afterwards x and y hold the segment end for the final write.
                        x += length;
                        while ((length--) > 0)
                        {
                            dstRawStorage[ystride] &= reducedAnd;
                            ystride++;
                            e += e1;

                            if (e >= 0)
                            {
                                y++;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    } else  {
                        x -= length;
                        while ((length--) > 0)
                        {
                            dstRawStorage[ystride] &= reducedAnd;
                            ystride--;
                            e += e1;
                            if (e >= 0)
                            {
                                y++;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                } else {
                    if (signdx > 0) {
                        x += length;
                        while ((length--) > 0)
                        {
                            dstRawStorage[ystride] &= reducedAnd;
                            ystride++;
                            e += e1;
                            if (e >= 0)
                            {
                                y--;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    } else {
                        x -= length;
                        while ((length--) > 0)
                        {
                            dstRawStorage[ystride] &= reducedAnd;
                            ystride--;
                            e += e1;
                            if (e >= 0)
                            {
                                y--;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                }
            }
            else /* Y major line */
            {
                // Y-major setup with the roles of adx and ady swapped.
                int e1 = adx << 1;
                int e2 = e1 - (ady << 1);
                e = e1 - ady;
    
                int length = ady;        /* don't draw endpoint in main loop */
    
                setYMajorOctant();
                fixupError();
    
                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
    
                pt1Clipped = 0;
                pt2Clipped = 0;
    
                if ((oc1 | oc2) != 0)
                {
                    int result = miZeroClipLine(oc1, oc2);
                    
                    if (result == -1)
                        continue;
    
                    length = Math.abs((newY2 - newY1));
                    if (pt2Clipped != 0)
                        length++;
                    if (pt1Clipped != 0)
                    {
                        int clipdx = Math.abs((newX1 - x1));
                        int clipdy = Math.abs((newY1 - y1));
                        e += clipdx * e2 + (clipdy - clipdx) * e1;
                    }
                }
                
                x = newX1;
                y = newY1;
                
                e3 = e2 - e1;
                e -= e1;

                // Row start only; x is added per write because minor steps change it.
                int ystride = dstPixelStride * y;
                if (signdy > 0) {
                    if (signdx > 0) {
                        // y set to the end row up front; the loop tracks x. For (0,0)→(1,3),
                        // ignoring any fixupError change, this draws (0,0), (0,1) and (1,2).
                        y += length;
                        while (length-- > 0)
                        {
                            dstRawStorage[ystride + x] &= reducedAnd;
                            e += e1;

                            if (e >= 0)
                            {
                                x++;
                                e += e3;
                            }
                            ystride += dstPixelStride;                            
                        }                        
                    } else {
                        y += length;
                        while (length-- > 0)
                        {
                            dstRawStorage[ystride + x] &= reducedAnd;
                            e += e1;
                            if (e >= 0)
                            {
                                x--;
                                e += e3;
                            }
                            ystride += dstPixelStride;
                        }                        
                    }
                } else {
                    if (signdx > 0) {
                        y -= length;
                        while (length-- > 0)
                        {
                            dstRawStorage[ystride + x] &= reducedAnd;
                            e += e1;
                            if (e >= 0)
                            {
                                x++;
                                e += e3;
                            }
                            ystride -= dstPixelStride;
                        }                        
                    } else {
                        y -= length;
                        while (length-- > 0)
                        {
                            dstRawStorage[ystride + x] &= reducedAnd;
                            e += e1;
                            if (e >= 0)
                            {
                                x--;
                                e += e3;
                            }
                            ystride -= dstPixelStride;                            
                        }
                    }
                }
            } /* else Y major */
        } /* while (--npt) */

    
        /* paint the last point if the end style isn't CapNotLast. */
        if (   (pt2Clipped == 0)
            && pGC.getCapStyle() != CapStyle.NotLast
            && ((xstart != x2) || (ystart != y2) || (ppt == 1)))
            dstRawStorage[dstPixelStride * y + x] &= reducedAnd;
    }
}
