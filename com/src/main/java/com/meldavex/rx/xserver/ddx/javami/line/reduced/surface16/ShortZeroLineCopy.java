/*
 * Draws zero-width polylines into a 16-bit surface buffer, writing the GC's reduced XOR value
 * straight into each touched pixel. polyLine locks the drawable's surface and caches its short
 * array, row stride and drawable-to-surface offset in fields. It then calls drawLine once per
 * composite-clip box, with the inherited clip bounds set to that box. drawLine steps through the
 * segments Bresenham-style, clipping each through the inherited miZeroClipLine and growing a
 * bounding box of endpoints. That box, limited to the clip, is reported dirty before the lock is
 * released.
 */
package com.meldavex.rx.xserver.ddx.javami.line.reduced.surface16;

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

public class ShortZeroLineCopy extends MiZeroLine {

    /**
     * Drawable whose surface stays locked through one polyLine call; assigned at its start and
     * released in its finally block.
     */
    private IDDXDrawable surfaceOwner;

    private ISurfaceBuffer surfaceBuffer;

    /**
     * Pixels per row; pixel (x, y) is at index y * dstPixelStride + x.
     */
    private int dstPixelStride;

    /**
     * Surface pixels, one short each, overwritten in place by drawLine.
     */
    private short[] dstRawStorage;

    /**
     * Value stored into every drawn pixel, replacing the old contents without reading them.
     */
    private short reducedXor;

    /**
     * Surface position of the drawable origin, added to clip boxes and points so drawing happens
     * in surface coordinates.
     */
    private int xBias;

    private int yBias;

    /**
     * Endpoint bounds for one polyLine call, exclusive at right and bottom, restarted from MAX/MIN
     * sentinels on each call.
     */
    private int dirtyX1;

    private int dirtyX2;

    private int dirtyY1;

    private int dirtyY2;

    /**
     * Passes the GC changes to the superclass and caches the reduced XOR value cut to 16 bits;
     * polyLine reloads it from the GC it is given.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        super.validate(gc, stateChanges);
        reducedXor = (short) gc.getReducedXOR();
    }

    /**
     * Draws the polyline over every clip box; releasing in finally keeps the surface lock from
     * leaking if drawing throws.
     */
    @Override
    public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        this.surfaceOwner = pDraw.getDDXDrawable();

        try {
            surfaceOwner.acquireDrawingSurface();

            this.surfaceBuffer = surfaceOwner.getBuffer();
            this.dstPixelStride = surfaceBuffer.getPixelStride();
            this.dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
            reducedXor = (short) pGC.getReducedXOR();

            // Mapping the origin (0, 0) to the surface gives the shift; a drawable at surface (10,
            // 20) gives xBias 10 and yBias 20.
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;

            // Any segment lowers X1/Y1 and raises X2/Y2, so X1 still at MAX_VALUE afterwards means
            // nothing was bounded.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;

            this.currentY = 0;

            bias = pDraw.getScreen().miGetZeroLineBias();

            Region compositeClip = pGC.getBackedCompositeClip();
            // Each clip box replays the whole point list, and clipping in drawLine keeps each pass
            // inside its box.
            for (Box box : compositeClip) {
                xleft = box.getX1() + xBias;
                ytop = box.getY1() + yBias;
                // Box X2/Y2 are exclusive while the clip bounds are inclusive, so a box from y 4
                // to 8 gives ytop 4 and ybottom 7.
                xright = box.getX2() - 1 + xBias;
                ybottom = box.getY2() - 1 + yBias;

                drawLine(pDraw, pGC, mode, pptInit);
            }

            // Skipped when no segment was seen, as with no clip boxes or a single point.
            if (dirtyX1 != Integer.MAX_VALUE) {
                // The endpoint box ignores clipping, so it is intersected with the clip, converted
                // to surface space to match the biased points.
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }

        } finally {
            // Pairs with acquireDrawingSurface above.
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Draws each segment against the box held in xleft, ytop, xright and ybottom, updating the
     * dirty bounds and the inherited line state. Segments leave their last pixel undrawn, and the
     * code after the loop paints the list's final pixel if the cap style asks for it.
     */
    private void drawLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        int npt;
        int xstart, ystart;
        int oc1, oc2;
        int e1;
        int e2;
        int e3;
        int length;

        npt = pptInit.nPoints();
        int ppt = 0;

        // The drawable origin is added to the first point only under mi translation, the surface
        // bias always.
        xstart = pptInit.getPointX(ppt);
        ystart = pptInit.getPointY(ppt);

        short drawX = pDraw.getX();
        short drawY = pDraw.getY();
        if (pGC.isMiTranslate()) {
            xstart += drawX;
            ystart += drawY;
        }

        xstart += xBias;
        ystart += yBias;
        x2 = xstart;
        y2 = ystart;
        // The endpoint outcode is reused as the next segment's oc1, so each point is classified
        // once per box.
        oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
        int x = 0;
        int y = 0;
        while (--npt > 0) {
            x1 = x2;
            y1 = y2;
            oc1 = oc2;
            ppt++;
            x2 = pptInit.getPointX(ppt);
            y2 = pptInit.getPointY(ppt);
            // Previous-mode points are offsets from the prior point, which already includes both
            // offsets, so only the sum is needed.
            if (pGC.isMiTranslate() && (mode != CoordinateMode.Previous)) {
                x2 += drawX + xBias;
                y2 += drawY + yBias;
            } else if (mode == CoordinateMode.Previous) {
                x2 += x1;
                y2 += y1;
            }

            // Unclipped endpoints feed the bounds, the far side plus one; a segment from (2, 9) to
            // (6, 4) grows them to at least x 2..7 and y 4..10.
            dirtyX1 = Math.min(dirtyX1, Math.min(x1, x2));
            dirtyX2 = Math.max(dirtyX2, Math.max(x1, x2) + 1);
            dirtyY1 = Math.min(dirtyY1, Math.min(y1, y2));
            dirtyY2 = Math.max(dirtyY2, Math.max(y1, y2) + 1);

            oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
            calcLineDeltas();
            // X-major when columns outnumber rows; a tie takes the Y-major branch.
            if (adx > ady) {
                // Every step adds e1, a step that also changes row adds e3 = e2 - e1 as well,
                // netting e2; adx 5 and ady 3 give e1 6, e2 -4, e3 -10, and e 1 before fixupError.
                e1 = ady << 1;
                e2 = e1 - (adx << 1);
                e = e1 - adx;
                length = adx;

                fixupError();
                // Unclipped defaults, replaced by miZeroClipLine, which sets the clip flags only
                // for endpoints outside the box.
                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
                pt1Clipped = 0;
                pt2Clipped = 0;
                // A nonzero outcode means an endpoint lies outside this box; -1 from the clipper
                // skips the segment for this box only.
                if ((oc1 | oc2) != 0) {
                    int result = miZeroClipLine(oc1, oc2);
                    if (result == -1) {
                        continue;
                    }

                    // A clipped far end lies inside the box and gets drawn, so one step is added;
                    // an unclipped far end is left undrawn.
                    length = Math.abs(newX2 - newX1);
                    if (pt2Clipped != 0)
                        length++;
                    if (pt1Clipped != 0) {
                        // advance the error term to the clipped start point
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        // Skipped columns each added e1, and clipdy of them also moved a row,
                        // adding e2 instead; skipping 4 columns and 2 rows adds 2 * e2 + 2 * e1.
                        e += clipdy * e2 + (clipdx - clipdy) * e1;
                    }
                }
                x = newX1;
                y = newY1;
                e3 = e2 - e1;
                // The loop adds e1 before its test, so one e1 is removed here to keep the first
                // test on the computed error.
                e -= e1;

                // Flat index of the first pixel; column steps shift it by one and row steps by the
                // stride.
                int ystride = dstPixelStride * y + x;

                if (signdy > 0) {
                    if (signdx > 0) {				/* Xmajor, pos Y, pos X */
                        // x is set to the end up front since the loop moves only the index and y,
                        // leaving x and y at the pixel past the last one drawn.
                        x += length;
                        while (length-- > 0) {
                            // A plain store, so the result does not depend on the previous pixel.
                            dstRawStorage[ystride] = reducedXor;
                            ystride++;
                            e += e1;
                            // Once the error turns non-negative the minor axis steps: the index
                            // moves one row and the error falls by e3.
                            if (e >= 0) {
                                y++;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    } else {					// Xmajor, pos Y, neg X
                        x -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = reducedXor;
                            ystride--;
                            e += e1;
                            if (e >= 0) {
                                y++;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                } else {
                    // Same stepping with rows moving upward.
                    if (signdx > 0) {			/* Xmajor, neg Y, pos X */
                        x += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = reducedXor;
                            ystride++;
                            e += e1;
                            if (e >= 0) {
                                y--;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    } else {					// Xmajor, neg Y, neg X
                        x -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = reducedXor;
                            ystride--;
                            e += e1;
                            if (e >= 0) {
                                y--;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                }
            } else {
                // Y-major terms swap the roles of adx and ady; length counts rows.
                e1 = adx << 1;
                e2 = e1 - (ady << 1);
                e = e1 - ady;
                length = ady;

                // The octant is switched to Y-major before the error fix-up runs.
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
                    // Clipped row count, plus one when the far end was clipped, matching the
                    // X-major case.
                    length = Math.abs(newY2 - newY1);
                    if (pt2Clipped != 0)
                        length++;
                    if (pt1Clipped != 0) {
                        // advance the error term to the clipped start point
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        // Each step is a row; clipdx of the clipdy skipped rows also changed
                        // column and added e2, the others e1.
                        e += clipdx * e2 + (clipdy - clipdx) * e1;
                    }
                }
                x = newX1;
                y = newY1;
                e3 = e2 - e1;
                e -= e1;

                // Only the row start is tracked; x is added at each store since it shifts between
                // rows.
                int ystride = dstPixelStride * y;

                if (signdy > 0) {
                    // y is moved to the end row before the loop, which follows rows only through
                    // ystride.
                    if (signdx > 0) {
                        /* Ymajor, pos Y, pos X */
                        y += length;
                        while (length-- > 0) {
                            // Overwrites the pixel at the current row and column.
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                x++;
                                e += e3;
                            }
                            ystride += dstPixelStride;
                        }
                    } else {
                        /* Ymajor, pos Y, neg X */
                        y += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                x--;
                                e += e3;
                            }
                            ystride += dstPixelStride;
                        }
                    }
                } else {
                    if (signdx > 0) {
                        /* Ymajor, neg Y, pos X */
                        y -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                x++;
                                e += e3;
                            }
                            ystride -= dstPixelStride;
                        }
                    } else {
                        /* Ymajor, neg Y, neg X */
                        y -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = reducedXor;
                            e += e1;
                            if (e >= 0) {
                                x--;
                                e += e3;
                            }
                            ystride -= dstPixelStride;
                        }
                    }
                }
            }
        }

        // Paints the final pixel unless the last segment was clipped at its far end, already
        // drawing it, or the cap style is NotLast.
        if (pt2Clipped == 0 && pGC.getCapStyle() != CapStyle.NotLast) {
            // A closed polyline ends on its first pixel, which the first segment already drew; one
            // segment alone is always capped.
            if (xstart != x2 || ystart != y2 || ppt == 1) {
                // x and y hold the end left by the last drawn segment's loop.
                dstRawStorage[dstPixelStride * y + x] = reducedXor;
            }
        }
    }

}
