/*
 * Draws zero-width poly lines into an 8-bit surface buffer by storing the GC's reduced XOR byte
 * directly into each pixel along the path. polyLine acquires the drawable's surface and caches its
 * byte array, its row stride and the drawable's offset inside it. It then walks the whole point
 * list once per composite clip box through drawLine, which sets up the inherited clip edges,
 * outcodes and Bresenham state before writing pixels. Each segment widens a bounding box in
 * surface coordinates. After all boxes, that box intersected with the clip is reported dirty, and
 * the surface is released in a finally block.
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

/**
 * 8 bit bytes
 * Represents a copy alu.
 */
public class ByteZeroLineCopy extends MiZeroLine {

    /**
     * Pixel byte written at each point; the cast in validate and polyLine keeps only the low 8
     * bits of the GC value.
     */
    private byte reducedXor;

    /**
     * Drawable whose surface is acquired and released around one polyLine call; the buffer fields
     * below are loaded from it while it is held.
     */
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    /**
     * Elements per buffer row, used to turn (x, y) into the index y * dstPixelStride + x.
     */
    private int dstPixelStride;
    private byte[] dstRawStorage;
    /**
     * Position of the drawable's origin inside the surface buffer, added to points and clip boxes
     * so drawing happens in buffer coordinates.
     */
    private int xBias;
    private int yBias;

    // Will dirty the drawable!
    // Side note: because we are sure the clip exists within the drawables buffer
    // the dirty region will never be larger than it
    private int dirtyX1, dirtyX2, dirtyY1, dirtyY2;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        super.validate(gc, stateChanges);
        // Reloaded on each validate so a GC change takes effect; polyLine also reads it again
        // before drawing.
        reducedXor = (byte) gc.getReducedXOR();
    }

    /**
     * After each segment, do each pixel.
     * Make sure it doesn't draw out of clip. That is clipped at a point.
     */
    @Override
    public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {

        surfaceOwner = pDraw.getDDXDrawable();
        try {
            // Everything up to the release in the finally block works on the buffer obtained while
            // the surface is held.
            surfaceOwner.acquireDrawingSurface();

            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            // The cast requires byte-array storage; any other storage throws ClassCastException
            // here, still inside the try, so the release still runs.
            dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();

            reducedXor = (byte) pGC.getReducedXOR();

            // Offset of the drawable's origin within the surface buffer
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Sentinels: the minimum fields start at MAX_VALUE and the maximum fields at
            // MIN_VALUE, so the first segment sets them outright.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;


            // Reset inherited zero-line state and load the screen's zero-line bias before any
            // segment is set up.
            currentY = 0;
            bias = pDraw.getScreen().miGetZeroLineBias();

            Region compositeClip = pGC.getBackedCompositeClip();
            // The whole point list is redrawn once per clip box, and each pass writes only pixels
            // inside that box, so together the boxes cover the clip without a per-pixel test.
            for (Box box : compositeClip) {
                // Box maximum edges are exclusive, so 1 is subtracted to give inclusive limits;
                // for example, a box from x 10 to 20 gives xleft 10 and xright 19 before the bias
                // is added.
                xleft = box.getX1() + xBias;
                ytop = box.getY1() + yBias;
                xright = box.getX2() - 1 + xBias;
                ybottom = box.getY2() - 1 + yBias;

            drawLine(pDraw, pGC, mode, pptInit);
            }
            // A dirtyX1 still at MAX_VALUE means no segment was walked, as with an empty clip or a
            // single point, so nothing is marked dirty.
            if (dirtyX1 != Integer.MAX_VALUE) {
                // The maximums already carry +1, so this box is exclusive like a clip box;
                // intersecting it with the clip in surface coordinates trims it to pixels that
                // could have been written.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Runs even if a step above throws, so the acquire is paired with a release.
            surfaceOwner.releaseDrawingSurface();
        }
    }






    /**
     * Walks the polyline once against the clip box held in xleft..ybottom, stepping with integer
     * Bresenham along the major axis and leaving each segment's endpoint to the next segment or to
     * the final cap test.
     */
    private void drawLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {

        int npt = pptInit.nPoints();
        int ppt = 0;
        int xstart = pptInit.getPointX(ppt);
        int ystart = pptInit.getPointY(ppt);

        // translate if we need to
        short drawX = pDraw.getX();
        short drawY = pDraw.getY();
        // The first point gets the drawable position only when the GC asks for translation, then
        // always gets the buffer bias.
        if (pGC.isMiTranslate()) {
            xstart += drawX;
            ystart += drawY;
        }

        xstart += xBias;
        ystart += yBias;
        x2 = xstart;
        y2 = ystart;
        // Outcode of the running endpoint; it becomes oc1 of the next segment, so each point is
        // classified once.
        int oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);

        int x = 0;
        int y = 0;

        // One pass per segment, npt - 1 in all; a single point gives no segments, and because ppt
        // stays 0 and the start equals the end, it gets no cap pixel either.
        while (--npt > 0) {

            x1 = x2;
            y1 = y2;
            int oc1 = oc2;

            ppt++;
            x2 = pptInit.getPointX(ppt);
            y2 = pptInit.getPointY(ppt);
            if (pGC.isMiTranslate() && mode != CoordinateMode.Previous) {
                x2 += drawX + xBias;
                y2 += drawY + yBias;
            } else if (mode == CoordinateMode.Previous) {
                // Relative mode: the offset is added to the previous point, which already carries
                // translation and bias.
                x2 += x1;
                y2 += y1;
            }

            // Bounds grow by the unclipped endpoints, with +1 on the maximums to make them
            // exclusive; for example, (3,5)-(7,2) gives x 3..8 and y 2..6.
            this.dirtyX1 = Math.min(this.dirtyX1, Math.min(x1, x2));
            this.dirtyX2 = Math.max(this.dirtyX2, Math.max(x1, x2) + 1);
            this.dirtyY1 = Math.min(this.dirtyY1, Math.min(y1, y2));
            this.dirtyY2 = Math.max(this.dirtyY2, Math.max(y1, y2) + 1);

            oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
            // Fills the inherited deltas and signs that are read below.
            calcLineDeltas();

            // X-major: one pixel per x step, with y stepping when the error turns non-negative.
            if (adx > ady) {

                // Doubled integer error terms: e1 is added on an x-only step and e2 on a diagonal
                // step; for (0,0)-(4,2), e1 = 4, e2 = -4 and e = 0.
                int e1 = ady << 1;
                int e2 = e1 - (adx << 1);
                e = e1 - adx;
                int length = adx;               /* don't draw endpoint */

                fixupError();

                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
                pt1Clipped = 0;
                pt2Clipped = 0;

                if ((oc1 | oc2) != 0) {
                    // A result of -1 means the segment misses this box, so it is skipped;
                    // otherwise newX1..newY2 hold the endpoints trimmed to the box.
                    int result = miZeroClipLine(oc1, oc2);
                    if (result == -1) {
                        continue;
                    }
                    length = Math.abs(newX2 - newX1);
                    // A clipped end lies inside the box and must be drawn, so one pixel is added
                    // to the count, which otherwise stops short of the endpoint.
                    if (pt2Clipped != 0) length++;

                    // The error advances past the pixels cut from the start: clipdy diagonal steps
                    // add e2 each, and the remaining clipdx - clipdy x-only steps add e1 each.
                    if (pt1Clipped != 0) {
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        e += (clipdy * e2) + ((clipdx - clipdy) * e1);
                    }
                }


                x = newX1;
                y = newY1;
                // With e3 = e2 - e1 and e1 subtracted in advance, the loop can add e1 first and
                // then add e3 on a y step, netting e2; with e = 0, the (0,0)-(4,2) run writes
                // (0,0), (1,1), (2,1) and (3,2).
                int e3 = e2 - e1;
                e -= e1;

                // Linear index of the start pixel; an x step moves it by 1 and a y step by one
                // row.
                int ystride = (dstPixelStride * y) + x;
                if (signdy > 0) {
                    if (signdx > 0) {
                        // x is moved to the run's end up front because only y changes in the loop,
                        // so (x, y) afterwards is where the final cap pixel goes.
                        x += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = reducedXor;
                            ystride++;
                            e += e1;
                            if (e >= 0) {
                                ++y;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    } else {
                        x -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = reducedXor;
                            ystride--;
                            e += e1;
                            if (e >= 0) {
                                ++y;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                } else {
                    // Upward lines: a y step subtracts one row from the index.
                    if (signdx > 0) {
                        x += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = reducedXor;
                            ystride++;
                            e += e1;
                            if (e >= 0) {
                                --y;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    } else {
                        x -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = reducedXor;
                            ystride--;
                            e += e1;
                            if (e >= 0) {
                                --y;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                }

            } else {

                // Y-major: the same terms with the axes swapped, one pixel per y step.
                int e1 = adx << 1;
                int e2 = e1 - (ady << 1);
                e = e1 - ady;
                int length = ady;               /* don't draw endpoint */

                setYMajorOctant();
                fixupError();

                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
                pt1Clipped = 0;
                pt2Clipped = 0;

                if ((oc1 | oc2) != 0) {
                    int result = miZeroClipLine(oc1, oc2);
                    if (result == -1) {
                        continue;
                    }
                    // Length counts y steps here, again plus one when the end was clipped.
                    length = Math.abs(newY2 - newY1);
                    if (pt2Clipped != 0) length++;

                    if (pt1Clipped != 0) {
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        // Start clipping mirrors the X-major case, with clipdx diagonal steps at
                        // e2 and the remaining steps at e1.
                        e += (clipdx * e2) + ((clipdy - clipdx) * e1);
                    }
                }

                x = newX1;
                y = newY1;
                int e3 = e2 - e1;
                e -= e1;

                // Holds only the row start, because x changes inside the loop and the index is
                // formed as ystride + x at each write.
                int ystride = dstPixelStride * y;
                if (signdy > 0) {
                    if (signdx > 0) {
                        // y is set to the run's end before the loop, for the same reason as x in
                        // the X-major branch.
                        y += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                ++x;
                                e += e3;
                            }
                            ystride += dstPixelStride;
                        }
                    } else {
                        y += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                --x;
                                e += e3;
                            }
                            ystride += dstPixelStride;
                        }
                    }
                } else {
                    if (signdx > 0) {
                        y -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                ++x;
                                e += e3;
                            }
                            ystride -= dstPixelStride;
                        }
                    } else {
                        y -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                --x;
                                e += e3;
                            }
                            ystride -= dstPixelStride;
                        }
                    }
                }
            }

        }

        /*
         * paint the last point if the end style isn't CapNotLast.
         * (Assume that a projecting, butt, or round cap that is
         * one pixel wide is the same as the single pixel of the
         * endpoint.)
         */

        if ((pt2Clipped == 0) && (pGC.getCapStyle() != CapStyle.NotLast) &&
                ( (xstart != x2) ||
                  (ystart != y2) ||
                  (ppt == 1)        ) ) {
            // Final cap pixel at the last run's end. It is skipped when that end was clipped, with
            // CapStyle.NotLast, or when a multi-segment list returns to its start, whose pixel was
            // written as the first pixel of the first segment.
            dstRawStorage[(dstPixelStride * y) + x] = reducedXor;
        }

    }
}
