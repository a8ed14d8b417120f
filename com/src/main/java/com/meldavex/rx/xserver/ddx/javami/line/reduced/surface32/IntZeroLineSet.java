/*
 * Draws zero-width polylines into a surface whose pixels are held in an int array, combining each
 * touched pixel as (pixel AND reducedAnd) XOR reducedXor. polyLine locks the drawable's surface
 * and caches the buffer, its stride and the drawable's offset on the surface. It then calls
 * drawLine once for each composite-clip box, with that box set as the inherited clip rectangle.
 * drawLine steps each segment with an integer Bresenham walk, clipping through the inherited
 * miZeroClipLine, and grows an endpoint bounding box kept in fields. That box, cut to the clip, is
 * reported dirty, and the surface is released in a finally block.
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
 * Integer Set surface zeroline.
 */
public class IntZeroLineSet extends MiZeroLine {
    /**
     * Set at the start of each polyLine call and used again by the finally block to release the
     * surface, so it must be assigned before anything in the try can throw.
     */
    private IDDXDrawable surfaceOwner;

    private ISurfaceBuffer surfaceBuffer;
    private int dstPixelStride;
    /**
     * Pixel array indexed as x + y * dstPixelStride, so the stride counts ints per scanline, not
     * bytes.
     */
    private int[] dstRawStorage;

    /**
     * Applied per pixel as (pixel & reducedAnd) ^ reducedXor; cached by validate and read again
     * from the GC on every polyLine call.
     */
    private int reducedAnd;
    private int reducedXor;
    /**
     * Surface position of the drawable's origin, added to clip boxes and points so that all
     * drawing happens in surface coordinates.
     */
    private int xBias;
    private int yBias;

    /**
     * Half-open bounding box of all segment endpoints drawn in one polyLine call; the MAX/MIN
     * sentinels let the first segment replace them outright.
     */
    private int dirtyX1;
    private int dirtyX2;
    private int dirtyY1;
    private int dirtyY2;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        super.validate(gc, stateChanges);

        reducedAnd = gc.getReducedAND();
        reducedXor = gc.getReducedXOR();
    }

    @Override
    public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode,
            LISTofPOINT pptInit) {

        surfaceOwner = pDraw.getDDXDrawable();


        try {
            // Acquiring inside the try means the finally block releases the surface even if a
            // later step throws.
            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

            reducedAnd = pGC.getReducedAND();
            reducedXor = pGC.getReducedXOR();
            // Converting the point (0,0) yields the drawable's offset; for example, a drawable
            // placed at surface (10,20) gives xBias 10 and yBias 20.
            Point p = surfaceOwner.convertPointToSurface(new Point());

            xBias = p.x;
            yBias = p.y;

            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            currentY = 0;
            bias = pDraw.getScreen().miGetZeroLineBias();
            Region compositeClip = pGC.getBackedCompositeClip();
            // The whole polyline is redrawn for every clip box, and clipping keeps each pass
            // inside its box; with an empty clip nothing is drawn and nothing is dirtied.
            for (Box box : compositeClip) {
                xleft = box.getX1() + xBias;
                ytop = box.getY1() + yBias;
                // Box X2/Y2 are exclusive, so one is subtracted to give the inclusive limits the
                // outcode test uses; for example, a box spanning 0..100 gives xright 99 + xBias.
                xright = (box.getX2() - 1) + xBias;
                ybottom = (box.getY2() - 1) + yBias;

                drawLine(pDraw, pGC, mode, pptInit);
            }

            // dirtyX1 still holding the sentinel means no segment was processed, either because
            // the list had fewer than two points or because there was no clip box.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance()
                        .createRegionWriter(
                                new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                // The dirty box is built from unclipped endpoints, so intersecting it with the
                // clip drops area that was never written.
                dirtyArea.intersect(surfaceOwner
                        .convertRegionToSurface(compositeClip));

                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Draws every segment of the list against the current clip rectangle, reading and updating the
     * inherited Bresenham and clip fields and the dirty bounds. On return, xorg/yorg hold the last
     * segment's end, which the cap pixel uses.
     */
    private void drawLine(Drawable pDraw, GC pGC, CoordinateMode mode,
            LISTofPOINT pptInit) {
        int npt = pptInit.nPoints();
        int oc1;
        int oc2;

        int drawX, drawY;

        drawX = pDraw.getX();
        drawY = pDraw.getY();

        int ppt = 0;
        int xstart, ystart;

        xstart = pptInit.getPointX(ppt);
        ystart = pptInit.getPointY(ppt);

        if (pGC.isMiTranslate()) {
            xstart += drawX;
            ystart += drawY;
        }

        x2 = xstart + xBias;
        y2 = ystart + yBias;

        // The start point's outcode is computed once; each later segment reuses the previous end's
        // outcode as its own start outcode.
        oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);

        // Current pixel position on the surface.
        int xorg = 0, yorg = 0;

        // Runs npt - 1 times, once per segment; a one-point list skips the loop entirely.
        while (--npt > 0) {
            x1 = x2;
            y1 = y2;
            oc1 = oc2;

            ppt++;
            x2 = pptInit.getPointX(ppt);
            y2 = pptInit.getPointY(ppt);

            // In Previous mode each point is an offset from the last one, which already carries
            // the translation and bias; otherwise the point is absolute and gets both added here.
            if (pGC.isMiTranslate() && mode != CoordinateMode.Previous) {
                x2 += drawX + xBias;
                y2 += drawY + yBias;
            } else if (mode == CoordinateMode.Previous) {
                x2 += x1;
                y2 += y1;
            }

            // Update dirty area.
            dirtyX1 = Math.min(dirtyX1, Math.min(x1, x2));
            // The +1 makes the box half-open; for example, a segment from (3,5) to (7,2) widens
            // the bounds to x 3..8 and y 2..6.
            dirtyX2 = Math.max(dirtyX2, Math.max(x1, x2) + 1); // +1 inclusive.

            dirtyY1 = Math.min(dirtyY1, Math.min(y1, y2));
            dirtyY2 = Math.max(dirtyY2, Math.max(y1, y2) + 1); // +1 inclusive.

            oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);

            // Fills in adx, ady, signdx and signdy, which are read below; when the two deltas are
            // equal, the Y-major branch is taken.
            calcLineDeltas();
            if (adx > ady) {
                // Error terms are doubled to stay integral: e1 is added on every major step, and
                // e2 is the net change on a step that also moves the minor axis.
                int e1 = ady << 1;
                int e2 = e1 - (adx << 1);
                e = e1 - adx;
                // adx pixels leave the end point undrawn; it is drawn by the next segment or by
                // the final cap.
                int len = adx;

                fixupError();
                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
                pt1Clipped = pt2Clipped = 0;

                if ((oc1 | oc2) != 0) {
                    oc1 = miZeroClipLine(oc1, oc2);
                    // A result of -1 means the segment lies wholly outside this box, so it is
                    // skipped for this pass.
                    if (oc1 == -1)
                        continue;
                    len = Math.abs(newX2 - newX1);
                    // A clipped end lies inside the box and nothing else will draw it, so it is
                    // counted in this segment.
                    if (pt2Clipped != 0)
                        len++;
                    if (pt1Clipped != 0) {
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        // Advances the error across the skipped pixels: clipdy of them also moved
                        // the minor axis (e2 each), and the rest only moved the major axis (e1
                        // each). For example, a start clipped 5 right and 2 down adds 2*e2 + 3*e1.
                        e += (clipdy * e2) + ((clipdx - clipdy) * e1);
                    }
                }

                xorg = newX1;
                yorg = newY1;

                // Pre-subtracting e1 lets each loop pass add e1 first, and adding e3 on a minor
                // step nets e2. For (0,0) to (4,2) with e 0 on entry: e1=4, e2=-4, e3=-8, start
                // e=-4, drawing (0,0), (1,1), (2,1), (3,2).
                int e3 = e2 - e1;
                e = e - e1;

                int yIndex = xorg + (yorg * dstPixelStride);
                if (signdy > 0) {
                    if (signdx > 0) {
                        // xorg jumps to the segment's end now, while yorg is tracked inside the
                        // loop, so both hold the end point when the loop finishes.
                        xorg += len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex] = (dstRawStorage[yIndex] & reducedAnd)
                                    ^ reducedXor;
                            yIndex++; // Move to the right.
                            e += e1;
                            if (e >= 0) {
                                yorg++;
                                yIndex += dstPixelStride; // Move one scanline
                                                          // down.
                                e += e3;
                            }
                        }
                    } else {
                        xorg -= len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex] = (dstRawStorage[yIndex] & reducedAnd)
                                    ^ reducedXor;
                            yIndex--; // Move to the left.
                            e += e1;
                            if (e >= 0) {
                                yorg++;
                                yIndex += dstPixelStride; // Move one scanline
                                                          // down.
                                e += e3;
                            }
                        }
                    }
                } else {
                    if (signdx > 0) {
                        xorg += len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex] = (dstRawStorage[yIndex] & reducedAnd)
                                    ^ reducedXor;
                            yIndex++; // Move to the right.
                            e += e1;
                            if (e >= 0) {
                                yorg--;
                                yIndex -= dstPixelStride; // Move one scanline
                                                          // up.
                                e += e3;
                            }
                        }
                    } else {
                        xorg -= len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex] = (dstRawStorage[yIndex] & reducedAnd)
                                    ^ reducedXor;
                            yIndex--;
                            e += e1;
                            if (e >= 0) {
                                yorg--;
                                yIndex -= dstPixelStride; // Move one scanline
                                                          // up.
                                e += e3;
                            }
                        }
                    }
                }
            } else {
                // Same scheme with the axes swapped: y steps every pixel and x steps when the
                // error reaches zero.
                int e1 = adx << 1;
                int e2 = e1 - (ady << 1);
                e = e1 - ady;
                int len = ady;

                setYMajorOctant();
                fixupError();
                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
                pt1Clipped = pt2Clipped = 0;

                if ((oc1 | oc2) != 0) {
                    oc1 = miZeroClipLine(oc1, oc2);
                    if (oc1 == -1)
                        continue;
                    len = Math.abs(newY2 - newY1);
                    if (pt2Clipped != 0)
                        len++;
                    if (pt1Clipped != 0) {
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        // Clip catch-up for Y-major: clipdx skipped pixels moved x as well (e2
                        // each), and the remaining clipdy - clipdx moved only y (e1 each).
                        e += (clipdx * e2) + ((clipdy - clipdx) * e1);
                    }
                }
                xorg = newX1;
                yorg = newY1;

                int e3 = e2 - e1;
                e = e - e1;

                // Holds only the row offset; xorg is added at each write because x changes inside
                // the loop.
                int yIndex = dstPixelStride * yorg;
                if (signdy > 0) {
                    if (signdx > 0) {
                        // yorg is set to the end ahead of the loop, while xorg advances inside it.
                        yorg += len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex + xorg] = (dstRawStorage[yIndex
                                    + xorg] & reducedAnd)
                                    ^ reducedXor;
                            e += e1;
                            if (e >= 0) {
                                xorg++;
                                e += e3;
                            }
                            yIndex += dstPixelStride; // Move one scanline
                                                      // down.
                        }
                    } else {
                        yorg += len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex + xorg] = (dstRawStorage[yIndex
                                    + xorg] & reducedAnd)
                                    ^ reducedXor;
                            e += e1;
                            if (e >= 0) {
                                xorg--;
                                e += e3;
                            }
                            yIndex += dstPixelStride; // Move one scanline
                                                      // down.
                        }
                    }
                } else {
                    if (signdx > 0) {
                        yorg -= len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex + xorg] = (dstRawStorage[yIndex
                                    + xorg] & reducedAnd)
                                    ^ reducedXor;
                            e += e1;
                            if (e >= 0) {
                                xorg++;
                                e += e3;
                            }
                            yIndex -= dstPixelStride; // Move one scanline up.
                        }
                    } else {
                        yorg -= len;
                        while (len-- > 0) {
                            dstRawStorage[yIndex + xorg] = (dstRawStorage[yIndex
                                    + xorg] & reducedAnd)
                                    ^ reducedXor;
                            e += e1;
                            if (e >= 0) {
                                xorg--;
                                e += e3;
                            }
                            yIndex -= dstPixelStride; // Move one scanline up.
                        }
                    }
                }
            }
        }
        // Paints the last end point unless the last segment's end was clipped or the cap style is
        // NotLast. A polyline that closes on its start skips it, because that pixel was already
        // painted and the AND/XOR would be applied twice. A two-point list always paints it, so
        // equal points still give one pixel. A one-point list paints nothing, since the start
        // equals x2 and ppt is 0.
        if ((pt2Clipped == 0) && (pGC.getCapStyle() != CapStyle.NotLast)) {
            if ((xstart + xBias != x2) || (ystart + yBias != y2) || (ppt == 1)) {
                dstRawStorage[(dstPixelStride * yorg) + xorg] = (dstRawStorage[(dstPixelStride * yorg)
                        + xorg] & reducedAnd) ^ reducedXor;
            }
        }
    }
}
