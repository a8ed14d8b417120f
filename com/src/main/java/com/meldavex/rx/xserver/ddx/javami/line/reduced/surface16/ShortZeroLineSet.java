/*
 * Draws zero-width polylines into a 16-bit surface buffer, applying the GC's raster function to
 * each pixel in its reduced form: AND with one value, then XOR with another. polyLine locks the
 * drawable's surface, caches the buffer, stride and surface offset in fields, and calls drawLine
 * once per composite clip box, with the inherited clip rectangle set to that box. drawLine steps
 * through each segment with Bresenham error arithmetic, clips it with the inherited helpers, and
 * widens a dirty rectangle shared by all passes. After the last box, the dirty rectangle
 * intersected with the clip is marked damaged, and the finally block always releases the surface.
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

/**
 * Draw a zero width line with the given function.
 */
public class ShortZeroLineSet extends MiZeroLine {
    /**
     * Drawable being drawn on; assigned before the try so that the finally block can release its
     * surface.
     */
    private IDDXDrawable surfaceOwner;
    private ISurfaceBuffer surfaceBuffer;
    /**
     * Shorts per buffer row; pixel (x, y) in surface space sits at y * dstPixelStride + x.
     */
    private int dstPixelStride;
    private short[] dstRawStorage;
    /**
     * Each pixel p becomes (p & reducedAnd) ^ reducedXor. With reducedAnd 0 the result is
     * reducedXor whatever p is; with reducedAnd 0xFFFF it is p ^ reducedXor.
     */
    private short reducedAnd;
    private short reducedXor;
    /**
     * Surface position of the drawable's origin; added to clip boxes and points so that indexes
     * into dstRawStorage come out right.
     */
    private int xBias;
    private int yBias;
    /**
     * Union of all segment bounds for this call, with the right and bottom exclusive; dirtyX1 left
     * at MAX_VALUE signals that nothing was drawn.
     */
    private int dirtyX1, dirtyY1, dirtyX2, dirtyY2;

    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        super.validate(gc, stateChanges);
        reducedAnd = (short) gc.getReducedAND();
        reducedXor = (short) gc.getReducedXOR();
    }

    @Override
    public void polyLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        surfaceOwner = pDraw.getDDXDrawable();
        try {
            surfaceOwner.acquireDrawingSurface();
            surfaceBuffer = surfaceOwner.getBuffer();
            dstPixelStride = surfaceBuffer.getPixelStride();
            dstRawStorage = (short[]) surfaceBuffer.getRawStorage();
            // Reloaded here, so the values always match the GC given to this call, even if
            // validate saw a different one.
            reducedAnd = (short) pGC.getReducedAND();
            reducedXor = (short) pGC.getReducedXOR();
            Point p = surfaceOwner.convertPointToSurface(new Point());
            xBias = p.x;
            yBias = p.y;
            // Inverted starting bounds, so that the first min and max comparisons take the first
            // segment's values.
            dirtyX1 = Integer.MAX_VALUE;
            dirtyY1 = Integer.MAX_VALUE;
            dirtyX2 = Integer.MIN_VALUE;
            dirtyY2 = Integer.MIN_VALUE;
            currentY = 0;
            bias = pDraw.getScreen().miGetZeroLineBias();
            Region compositeClip = pGC.getBackedCompositeClip();
            // The whole point list is replayed for each clip box, and the clipper keeps each pass
            // inside its box.
            for (Box box : compositeClip) {
                xleft = box.getX1() + xBias;
                ytop = box.getY1() + yBias;
                // Box edges are exclusive but the clip rectangle is inclusive; a box from x 10 to
                // 20 gives xleft 10 and xright 19 before the bias.
                xright = box.getX2() - 1 + xBias;
                ybottom = box.getY2() - 1 + yBias;
                drawLine(pDraw, pGC, mode, pptInit);
            }
            // A single-point list never enters the segment loop, so no damage is reported for it.
            if (dirtyX1 != Integer.MAX_VALUE) {
                RegionWriter dirtyArea = RegionFactory.getInstance().createRegionWriter(new Box(dirtyX1, dirtyY1, dirtyX2, dirtyY2));
                dirtyArea.intersect(surfaceOwner.convertRegionToSurface(compositeClip));
                surfaceOwner.dirtyRegion(dirtyArea);
            }
        } finally {
            // Always pairs with acquireDrawingSurface, even when drawing throws.
            surfaceOwner.releaseDrawingSurface();
        }
    }

    /**
     * Renders the polyline within one clip rectangle. Every segment leaves its last pixel
     * unplotted, since the next segment starts there; the end of the whole line is decided after
     * the loop.
     */
    private void drawLine(Drawable pDraw, GC pGC, CoordinateMode mode, LISTofPOINT pptInit) {
        int npt = pptInit.nPoints();
        int ppt = 0;
        int xstart = pptInit.getPointX(ppt);
        int ystart = pptInit.getPointY(ppt);
        short drawX = pDraw.getX();
        short drawY = pDraw.getY();
        // The first point is translated by the drawable position only when translation is on;
        // later points get it in the loop.
        if (pGC.isMiTranslate()) {
            xstart += drawX;
            ystart += drawY;
        }
        x2 = xstart + xBias;
        y2 = ystart + yBias;
        int oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
        int x = 0;
        int y = 0;
        while (--npt > 0) {
            x1 = x2;
            y1 = y2;
            int oc1 = oc2;
            ppt++;

            x2 = pptInit.getPointX(ppt);
            y2 = pptInit.getPointY(ppt);
            // Origin mode: each point is absolute and is shifted like the first. Previous mode:
            // each point is an offset from the previous end, which is already shifted, so x1 and
            // y1 are simply added.
            if (pGC.isMiTranslate() && mode != CoordinateMode.Previous) {
                x2 += drawX + xBias;
                y2 += drawY + yBias;
            } else if (mode == CoordinateMode.Previous) {
                x2 += x1;
                y2 += y1;
            }

            // Max edges carry +1 to stay exclusive; a segment from (2,2) to (2,9) adds x 2..3 and
            // y 2..10.
            dirtyX1 = Math.min(dirtyX1, Math.min(x1, x2));
            dirtyX2 = Math.max(dirtyX2, Math.max(x1, x2) + 1);
            dirtyY1 = Math.min(dirtyY1, Math.min(y1, y2));
            dirtyY2 = Math.max(dirtyY2, Math.max(y1, y2) + 1);

            oc2 = getOutcodes(x2, y2, xleft, ytop, xright, ybottom);
            calcLineDeltas();
            // X-major branch: steps one column per pixel. Example (0,0) to (5,1): adx 5, ady 1, e1
            // 2, e2 -8, e -3.
            if (adx > ady) {
                int e1 = ady << 1;
                int e2 = e1 - (adx << 1);
                e = e1 - adx;
                int length = adx;
                fixupError();
                newX1 = x1;
                newY1 = y1;
                newX2 = x2;
                newY2 = y2;
                pt1Clipped = 0;
                pt2Clipped = 0;
                // An outcode is set, so the segment is clipped first; -1 means no part of it is
                // inside this box.
                if ((oc1 | oc2) != 0) {
                    int result = miZeroClipLine(oc1, oc2);
                    if (result == -1) {
                        continue;
                    }

                    // A clipped end is inside the box and belongs to this segment, so it adds one
                    // pixel; an unclipped end is drawn by the next segment or by the cap.
                    length = Math.abs(newX2 - newX1);
                    if (pt2Clipped != 0) {
                        length++;
                    }
                    // Catch the error term up over the clipped-off start: clipdy diagonal steps of
                    // e2 each, then clipdx - clipdy straight steps of e1 each.
                    if (pt1Clipped != 0) {
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        e += (clipdy * e2) + ((clipdx - clipdy) * e1);
                    }
                }
                x = newX1;
                y = newY1;
                // Pre-subtracting e1 lets the loop add e1 before its test; a diagonal step then
                // adds e3, netting e2. From the example with e -3: e -5; pixels at x 0, 1 and 2
                // raise e to -3, -1 and 1; at x 2 y steps to 1 and e drops to -9; x 3 and 4 stay
                // at y 1.
                int e3 = e2 - e1;
                e -= e1;
                int ystride = dstPixelStride * y + x;
                if (signdy > 0) {
                    if (signdx > 0) {
                        // x is set to the end column in advance, while y is updated in the loop,
                        // so that afterwards x and y locate the end pixel.
                        x += length;
                        while (length-- > 0) {
                            // The cast back to short is needed because Java evaluates the AND and
                            // XOR as int.
                            dstRawStorage[ystride] = (short) ((dstRawStorage[ystride] & reducedAnd) ^ reducedXor);
                            ystride++;
                            if ((e += e1) >= 0) {
                                y++;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    } else {
                        x -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = (short) ((dstRawStorage[ystride] & reducedAnd) ^ reducedXor);
                            ystride--;
                            if ((e += e1) >= 0) {
                                y++;
                                ystride += dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                } else {
                    if (signdx > 0) {
                        x += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = (short) ((dstRawStorage[ystride] & reducedAnd) ^ reducedXor);
                            ystride++;
                            if ((e += e1) >= 0) {
                                y--;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    } else {
                        x -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride] = (short) ((dstRawStorage[ystride] & reducedAnd) ^ reducedXor);
                            ystride--;
                            if ((e += e1) >= 0) {
                                y--;
                                ystride -= dstPixelStride;
                                e += e3;
                            }
                        }
                    }
                }
            } else {
                int e1 = adx << 1;
                int e2 = e1 - (ady << 1);
                e = e1 - ady;
                int length = ady;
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

                    length = Math.abs(newY2 - newY1);
                    if (pt2Clipped != 0) {
                        length++;
                    }
                    // Mirror of the x-major catch-up, with clipdx counting the diagonal steps.
                    if (pt1Clipped != 0) {
                        int clipdx = Math.abs(newX1 - x1);
                        int clipdy = Math.abs(newY1 - y1);
                        e += (clipdx * e2) + ((clipdy - clipdx) * e1);
                    }
                }
                x = newX1;
                y = newY1;
                int e3 = e2 - e1;
                e -= e1;
                int ystride = dstPixelStride * y;
                if (signdy > 0) {
                    if (signdx > 0) {
                        y += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = (short) ((dstRawStorage[ystride + x] & reducedAnd) ^ reducedXor);
                            if ((e += e1) >= 0) {
                                x++;
                                e += e3;
                            }
                            ystride += dstPixelStride;
                        }
                    } else {
                        y += length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = (short) ((dstRawStorage[ystride + x] & reducedAnd) ^ reducedXor);
                            if ((e += e1) >= 0) {
                                x--;
                                e += e3;
                            }
                            ystride += dstPixelStride;
                        }
                    }
                } else {
                    if (signdx > 0) {
                        y -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = (short) ((dstRawStorage[ystride + x] & reducedAnd) ^ reducedXor);
                            if ((e += e1) >= 0) {
                                x++;
                                e += e3;
                            }
                            ystride -= dstPixelStride;
                        }
                    } else {
                        y -= length;
                        while (length-- > 0) {
                            dstRawStorage[ystride + x] = (short) ((dstRawStorage[ystride + x] & reducedAnd) ^ reducedXor);
                            if ((e += e1) >= 0) {
                                x--;
                                e += e3;
                            }
                            ystride -= dstPixelStride;
                        }
                    }
                }
            }
        }
        // Plot the end pixel unless it was clipped, the cap style is NotLast, or the line ends on
        // its first point. Applying an XOR twice cancels, so a closed line must not touch its
        // start pixel again. With exactly two points (ppt 1), a zero-length line is still plotted
        // once.
        if (pt2Clipped == 0 && pGC.getCapStyle() != CapStyle.NotLast &&
                (xstart + xBias != x2 || ystart + yBias != y2 || ppt == 1)) {
            dstRawStorage[dstPixelStride * y + x] = (short) ((dstRawStorage[dstPixelStride * y + x] & reducedAnd) ^ reducedXor);
        }
    }
}
