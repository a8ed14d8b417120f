/*
 * Draws one segment of a wide arc by turning its X angle range into spans, one quadrant at a time.
 * arcSegment clamps and normalizes the start and extent. An arc with zero width or height goes to
 * drawZeroArc, which fills one rectangle; any other arc goes to drawArc. drawArc gets span data
 * for the arc's size and line width from the server-wide cache, splits the range into quadrant
 * bands, merges matching bands into sweeps and lets ArcDef.drawQuadrant add spans to
 * finalSpanTable. Spans build up in that table across calls until fillSpans paints them, and the
 * optional end faces are written for the caller.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.X_Arc;
import com.meldavex.rx.xserver.protocol.datatypes.SingleRectangleIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MiArcSegment {

    /* A full circle in X angle units (degrees * 64). */
    private static final int FULLCIRCLE = 360 * 64;

    /**
     * Taken from the server globals in the constructor; miComputeWideEllipse both reads entries
     * from it and adds new ones.
     */
    private final ArcCacheManager arcCacheManager;
    /**
     * Collects the spans from every drawQuadrant call made through this object; nothing reaches a
     * drawable until fillSpans runs.
     */
    @NotNull
    private final FinalSpanTable finalSpanTable = new FinalSpanTable();

    public MiArcSegment(Drawable pDraw) {
        // Use the server-wide arc span cache so that span calculations can be reused.
        this.arcCacheManager = pDraw.getScreen().getServer().getGlobals().getArcCacheManager();
    }

    public void arcSegment(Drawable pDraw, GC pGC, X_Arc tarc, @Nullable ArcFace right, @Nullable ArcFace left) {
        int a0, a1;
        int a, b;

        // A line width of zero is drawn as width one, the same substitution miComputeWideEllipse
        // makes.
        int lw = pGC.getLineWidth();
        if (lw == 0) {
            lw = 1;
        }

        // Zero-size arcs return before the translation and angle normalization below; drawZeroArc
        // clamps the extent itself.
        if ((tarc.width == 0) || (tarc.height == 0)) {
            /* The idea here is to treat these as zero width and/or zero
               * height rectangles, which we already know how to draw.
               */
            drawZeroArc(pDraw, pGC, tarc, lw, left, right);
            return;
        }

        if (pGC.isMiTranslate()) {
            /* translate the arc by the drawable's offset */
            tarc.x += pDraw.getX();
            tarc.y += pDraw.getY();
        }

        /*
           * angle1 and angle2 are specified in degrees times 64.
           */
        a0 = (tarc.angle1);
        a1 = (tarc.angle2);

        // The extent is clamped to plus or minus one turn; its sign is kept, because the direction
        // decides which face is which.
        if (a1 > FULLCIRCLE) {
            a1 = FULLCIRCLE;
        } else if (a1 < -FULLCIRCLE) {
            a1 = -FULLCIRCLE;
        }

        /* a negative extent runs the arc the other way, so the faces trade places */
        if (a1 < 0) {
            // Example: angle1 = 5760 and angle2 = -5760 give a = 0 and b = 5760, so the same range
            // is walked forward with the faces exchanged.
            a = a0 + a1;
            b = a0;
            ArcFace swap = right;
            right = left;
            left = swap;
        } else {
            a = a0;
            b = a0 + a1;
        }

        /* bring the start angle into [0, FULLCIRCLE) */
        if (a < 0) {
            // Example: a = -5760 (minus 90 degrees) becomes 23040 - 5760 = 17280, which is 270
            // degrees.
            a = FULLCIRCLE - ((-a) % FULLCIRCLE);
        }
        if (a >= FULLCIRCLE) {
            a %= FULLCIRCLE;
        }

        /* bring the end angle into (0, FULLCIRCLE] */
        if (b < 0) {
            b = FULLCIRCLE - ((-b) % FULLCIRCLE);
        }
        if (b > FULLCIRCLE) {
            // Subtracting one before the modulo keeps an exact multiple at FULLCIRCLE rather than
            // 0: 46080 becomes 23040, while 23140 becomes 100.
            b = (b - 1) % FULLCIRCLE + 1;
        }

        // Equal ends after reduction, with a nonzero extent, mean a full turn. For example, angle1
        // = 100 and angle2 = 23040 give a = b = 100, so the arc is drawn as 0 to FULLCIRCLE.
        if (a == b && a1 != 0) {
            a = 0;
            b = FULLCIRCLE;
        }

        // drawArc gets a start in [0, FULLCIRCLE) and an end that is below the start when the arc
        // crosses 0 degrees.
        drawArc(tarc, lw, a, b, right, left);
    }

    /**
     * Walks the flat ellipse from angle1 to angle2, sampling only the two ends and each multiple
     * of 90 degrees between them. It keeps the bounding box of those points and the two end
     * points, then sets the faces and fills one rectangle as thick as the line.
     */
    public void drawZeroArc(Drawable pDraw, GC pGC, X_Arc tarc, int lw, @Nullable ArcFace left, @Nullable ArcFace right) {
        double angle1 = 0, angle2 = 0;
        double xmin, xmax, ymin, ymax;
        double w, h;
        double x, y;
        double ax = 0, ay = 0;
        double bx = 0, by = 0;
        XRectangle rect = new XRectangle();
        double lx, ly;
        int a0, a1;
        double a;

      double ll = lw / 2.0;
      a0 = (tarc.angle1);
      a1 = (tarc.angle2);

        if (a1 > FULLCIRCLE) {
            a1 = FULLCIRCLE;
        } else if (a1 < -FULLCIRCLE) {
            a1 = (-FULLCIRCLE);
        }

        w = tarc.width / 2.0;
        h = tarc.height / 2.0;

        // The angles are negated, so with y growing downward a positive X angle still turns
        // counter-clockwise on screen.
        angle1 = -MiComputeArcs.todeg(a0);
        angle2 = -MiComputeArcs.todeg(a0 + a1);

        // The box starts inverted, max at -w and min at w, so the first sampled point sets both
        // bounds.
        xmax = -w;
        xmin = w;
        ymax = -h;
        ymin = h;

        a = angle1;
        while (true) {
            x = (w * ArcDef.miDCos(a));
            y = (h * ArcDef.miDSin(a));

            // The first pass samples angle1 itself, and its point becomes the start end (ax, ay).
            if (MiComputeArcs.dbEquals(a, angle1)) {
                ax = x;
                ay = y;
            }
            if (MiComputeArcs.dbEquals(a, angle2)) {
                bx = x;
                by = y;
            }

            if (x > xmax) {
                xmax = x;
            }
            if (x < xmin) {
                xmin = x;
            }
            if (y > ymax) {
                ymax = y;
            }
            if (y < ymin) {
                ymin = y;
            }

            // Reaching angle2 ends the walk. On a degenerate ellipse the extremes lie at the ends
            // or at multiples of 90 degrees, so the box already covers the whole arc.
            if (MiComputeArcs.dbEquals(a, angle2)) {
                lx = ll;
                ly = ll;
                // lx and ly take the sign of the direction from the start end to the far end, so
                // each face's points land on consistent sides.
                if (bx - ax + (by - ay) < 0) {
                    lx = -ll;
                    ly = -ll;
                }

                // A nonzero h means width is zero, so the line is vertical and the face edges are
                // offset sideways by half the line width; a horizontal line gets vertical offsets
                // instead.
                if (h != 0) {
                    ly = 0;
                    lx = -lx;
                } else {
                    lx = 0;
                }
                if (right != null) {
                    right.center.x = ax;
                    right.center.y = ay;

                    right.clock.x = ax - lx;
                    right.clock.y = ay - ly;
                    right.counterClock.x = ax + lx;
                    right.counterClock.y = ay + ly;
                }
                if (left != null) {
                    left.center.x = bx;
                    left.center.y = by;

                    left.clock.x = bx + lx;
                    left.clock.y = by + ly;
                    left.counterClock.x = bx - lx;
                    left.counterClock.y = by - ly;
                }

                // A box with height is a vertical line, so its width becomes the line thickness;
                // otherwise the line is horizontal and its height gets the thickness.
                if (!MiComputeArcs.dbEquals(ymin, ymax)) {
                    xmin = -ll;
                    xmax = ll;
                } else {
                    ymin = -ll;
                    ymax = ll;
                }

                // When both width and height are zero, the x range stays 0..0 and nothing is
                // filled.
                if (MiComputeArcs.dbEquals(xmax, xmin) || MiComputeArcs.dbEquals(ymax, ymin)) {
                    return;
                }

                // The offsets are relative to the ellipse center; adding w and h moves them into
                // the arc's box, whose corner is tarc.x, tarc.y.
                xmin += w;
                xmax += w;
                ymin += h;
                ymax += h;

                // Example: width 0, height 20 and line width 3 give ll = 1.5. The x range
                // -1.5..1.5 rounds up to -1..2 and the y range is 0..20, so a 3 by 20 rectangle is
                // filled starting at tarc.x - 1.
                int minx = (int) Math.ceil(xmin) + tarc.x;
                int maxx = (int) Math.ceil(xmax) + tarc.x;
                int miny = (int) Math.ceil(ymin) + tarc.y;
                int maxy = (int) Math.ceil(ymax) + tarc.y;

                rect.setX(minx);
                rect.setY(miny);
                rect.setWidth(maxx - minx);
                rect.setHeight(maxy - miny);
                pGC.polyFillRectangle(pDraw, new SingleRectangleIterator(rect));
                return;
            }
            // A negative extent makes the negated angles increase, so a moves up to the next
            // multiple of 90, or to angle2 once that lies in the current band; otherwise a moves
            // down. Example: angle1 = 0 and angle2 = 5760 give 0 and -90 degrees, so a goes 0,
            // then -90, and the loop ends.
            if (a1 < 0) {
                if (MiComputeArcs.dbEquals(Math.floor(a / 90), Math.floor(angle2 / 90))) {
                    a = angle2;
                } else {
                    a = 90 * (Math.floor(a / 90) + 1);
                }
            } else {
                if (MiComputeArcs.dbEquals(Math.ceil(a / 90), Math.ceil(angle2 / 90))) {
                    a = angle2;
                } else {
                    a = 90 * (Math.ceil(a / 90) - 1);
                }
            }
        }
    }

    /**
     * One angle range inside a single quadrant, in that quadrant's own 0..QUADRANT units. mask is
     * the quadrant bit 1 << q, or the OR of several bits for a merged sweep; drawArc advances a0
     * as the band is used up.
     */
    private static class Band {
        private int a0;
        private int a1;
        private final int mask;

        private Band(int a0, int a1, int mask) {
            this.a0 = a0;
            this.a1 = a1;
            this.mask = mask;
        }
    }

    /**
     * Maps each quadrant the range touches onto first-quadrant units, with odd quadrants measured
     * back from their far axis. Bands sharing a range are merged into sweeps, so each symmetric
     * piece is computed once for all its quadrants. After the sweeps are drawn, the end faces are
     * mirrored back into their real quadrants.
     */
    void drawArc(X_Arc tarc, int lw, int a0, int a1, ArcFace right, ArcFace left) {
        int startq, endq, curq, rightq, leftq = 0;
        int righta = 0, lefta = 0;
        // Five slots, because a wrapped arc can start and end in the same quadrant and so touch
        // five.
        Band band[] = new Band[5];
        Band sweep[] = new Band[20];
        int bandno, sweepno;
        int q0 = 0, q1, mask;
        int j;
        boolean flipRight = false, flipLeft = false;
        boolean copyEnd = false;
        ArcSpanData spdata = miComputeWideEllipse(lw, tarc);

        if (spdata == null) {
            return;
        }

        // An end below the start means the arc crosses 0 degrees; adding a turn makes the range
        // increase.
        if (a1 < a0) {
            a1 = a1 + FULLCIRCLE;
        }

        startq = a0 / MiComputeArcs.QUADRANT;
        // Using a1 - 1 keeps an end that sits exactly on an axis in the lower quadrant. Example:
        // a0 = 17280 and a1 = 5760 + 23040 = 28800 give startq 3 and endq 4, which is quadrant 3
        // and then quadrant 0 after the wrap below.
        endq = (a0 == a1) ? startq : (a1 - 1) / MiComputeArcs.QUADRANT;

        bandno = 0;
        curq = startq;
        rightq = -1;

        do {
            switch (curq) {
                case 0:
                    // Each case clips [a0, a1] to its quadrant in local units; an a0 past this
                    // quadrant means the arc wrapped into it, so it is covered from 0.
                    q0 = (a0 > MiComputeArcs.QUADRANT) ? 0 : a0;
                    q1 = (a1 < FULLCIRCLE) ? Math.min(a1, MiComputeArcs.QUADRANT) : MiComputeArcs.QUADRANT;
                    // rightq and righta record the quadrant and local angle of the start face; the
                    // rightq < 0 test keeps the first match when a wrapped arc comes back to
                    // quadrant 0.
                    if ((curq == startq) && (a0 == q0) && rightq < 0) {
                        righta = q0;
                        rightq = curq;
                    }
                    if ((curq == endq) && (a1 == q1)) {
                        lefta = q1;
                        leftq = curq;
                    }
                    break;
                case 1:
                    // Quadrant 1 is measured back from HALFCIRCLE, which mirrors it onto quadrant
                    // 0, so the start angle maps to q1 and the end angle to q0.
                    q0 = (a1 < MiComputeArcs.QUADRANT) ? 0 : MiComputeArcs.HALFCIRCLE - Math.min(a1, MiComputeArcs.HALFCIRCLE);
                    q1 = (a0 > MiComputeArcs.HALFCIRCLE) ? MiComputeArcs.QUADRANT : MiComputeArcs.HALFCIRCLE - Math.max(a0, MiComputeArcs.QUADRANT);
                    if ((curq == startq) && (MiComputeArcs.HALFCIRCLE - a0 == q1)) {
                        righta = q1;
                        rightq = curq;
                    }
                    if ((curq == endq) && (MiComputeArcs.HALFCIRCLE - a1 == q0)) {
                        lefta = q0;
                        leftq = curq;
                    }
                    break;
                case 2:
                    q0 = (a0 > MiComputeArcs.QUADRANT3) ? 0 : Math.max(a0, MiComputeArcs.HALFCIRCLE) - MiComputeArcs.HALFCIRCLE;
                    q1 = (a1 < MiComputeArcs.HALFCIRCLE) ? MiComputeArcs.QUADRANT : Math.min(a1, MiComputeArcs.QUADRANT3) - MiComputeArcs.HALFCIRCLE;
                    if ((curq == startq) && (a0 - MiComputeArcs.HALFCIRCLE == q0)) {
                        righta = q0;
                        rightq = curq;
                    }
                    if ((curq == endq) && (a1 - MiComputeArcs.HALFCIRCLE == q1)) {
                        lefta = q1;
                        leftq = curq;
                    }
                    break;
                case 3:
                    // Quadrant 3 is likewise measured back from FULLCIRCLE.
                    q0 = (a1 < MiComputeArcs.QUADRANT3) ? 0 : FULLCIRCLE - Math.min(a1, FULLCIRCLE);
                    q1 = FULLCIRCLE - Math.max(a0, MiComputeArcs.QUADRANT3);
                    if ((curq == startq) && (FULLCIRCLE - a0 == q1)) {
                        righta = q1;
                        rightq = curq;
                    }
                    if ((curq == endq) && (FULLCIRCLE - a1 == q0)) {
                        lefta = q0;
                        leftq = curq;
                    }
                    break;
                default:
                    throw new RuntimeException("quadrant not 0-3: " + curq);
            }

            band[bandno++] = new Band(q0, q1, 1 << curq);

            if (curq == endq) {
                sweepno = 0;
                do {
                    // Picks the band with the smallest remaining start, with ties going to the
                    // later band; bands set to QUADRANT + 1 are never picked.
                    q0 = MiComputeArcs.QUADRANT;
                    for (j = mask = 0; j < bandno; j++) {
                        if (band[j].a0 <= q0) {
                            q0 = band[j].a0;
                            q1 = band[j].a1;
                            mask = band[j].mask;
                        }
                    }
                    // No band is left to pick, so every range has been turned into sweeps.
                    if (mask == 0) {
                        break;
                    }
                    // Other-quadrant bands with the same start join the mask, and q1 is cut to the
                    // earliest end or to another band's start, so every quadrant in a sweep shares
                    // one range. A full circle gives four bands (0, 5760) and one sweep with mask
                    // 15.
                    for (j = 0; j < bandno; j++) {
                        if ((mask & band[j].mask) == 0) {
                            if (band[j].a0 == q0) {
                                if (band[j].a1 < q1) {
                                    q1 = band[j].a1;
                                }
                                mask |= band[j].mask;
                            } else if (band[j].a0 < q1) {
                                q1 = band[j].a0;
                            }
                        }
                    }
                    sweep[sweepno++] = new Band(q0, q1, mask);
                    // Uses up the swept part of every band that started at q0.
                    for (j = 0; j < bandno; j++) {
                        if (band[j].a0 == q0) {
                            band[j].a0 = q1;
                            if (band[j].a0 == band[j].a1) {
                                // mark the band as used up
                                band[j].a0 = MiComputeArcs.QUADRANT + 1;
                                band[j].a1 = MiComputeArcs.QUADRANT + 1;
                            }
                        }
                    }
                }
                while (true);
                // ArcDef and its accelerators depend only on the arc and the width, so they are
                // built once for all sweeps.
                ArcDef def = new ArcDef(tarc, lw);
                Accelerators acc = Accelerators.computeAcc(tarc, def);

                ArcFace passRight;
                ArcFace passLeft;
                for (j = 0; j < sweepno; j++) {
                    mask = sweep[j].mask;
                    passLeft = null;
                    passRight = null;

                    // A sweep that covers the start quadrant gets the start face where its range
                    // touches righta. Touching at the far end puts the face on the mirrored side,
                    // so it is passed as the left face and flagged for a swap.
                    if ((mask & (1 << rightq)) != 0) {
                        if (sweep[j].a0 == righta) {
                            passRight = right;
                        } else if (sweep[j].a1 == righta) {
                            passLeft = right;
                            flipRight = true;
                        }
                    }

                    if ((mask & (1 << leftq)) != 0) {
                        if (sweep[j].a1 == lefta) {
                            // When both faces would use the same slot, the end face is passed and
                            // copyEnd notes that right is set from left afterwards.
                            if (passLeft != null) {
                                copyEnd = true;
                            }
                            passLeft = left;
                        } else if (sweep[j].a0 == lefta) {
                            if (passRight != null) {
                                copyEnd = true;
                            }
                            passRight = left;
                            flipLeft = true;
                        }
                    }
                    def.drawQuadrant(acc, sweep[j].a0, sweep[j].a1, mask, passRight, passLeft, spdata, finalSpanTable);
                }

                if (copyEnd) {
                    right.setTo(left);
                }
                // drawQuadrant worked in first-quadrant units, so the face points are mirrored
                // into their own quadrant; clock and counterClock swap when the face was passed on
                // the opposite side.
                if (right != null) {
                    right.clock.mirrorSppPoint(rightq);
                    right.center.mirrorSppPoint(rightq);
                    right.counterClock.mirrorSppPoint(rightq);
                    if (flipRight) {
                        SppPoint temp2 = right.clock;
                        right.clock = right.counterClock;
                        right.counterClock = temp2;
                    }
                }
                if (left != null) {
                    left.counterClock.mirrorSppPoint(leftq);
                    left.center.mirrorSppPoint(leftq);
                    left.clock.mirrorSppPoint(leftq);
                    if (flipLeft) {
                        SppPoint temp2 = left.clock;
                        left.clock = left.counterClock;
                        left.counterClock = temp2;
                    }
                }
                return;
            }
            curq++;
            // After quadrant 3 the range shifts down one turn, and a0 becomes 0 so later quadrants
            // are clipped from their start; for example, a1 = 28800 becomes 5760 and endq 4
            // becomes 0.
            if (curq == 4) {
                curq = 0;
                endq -= 4;
                a0 = 0;
                a1 -= FULLCIRCLE;
            }
        }
        while (true);
    }

    /**
     * Returns span data for this size and line width. A cached entry is reused when the height is
     * at most 1500; otherwise a new entry is created, registered and filled.
     */
    ArcSpanData miComputeWideEllipse(int lw, X_Arc parc) {
        if (lw == 0) {
            lw = 1;
        }

        // First, check to see if we've already produced this arc definition, and if so use it
        // instead of recalculating it.
        if (parc.height <= 1500) {
            // This arc definition is appropriate for caching
            ArcCache result = arcCacheManager.findArcCache(lw, parc.width, parc.height);
            if (result != null) {
                return result.getSpanData();
            }
        }

        // Otherwise, we calculate the arc span data and store it.
        int k = (parc.height >> 1) + ((lw - 1) >> 1);
        ArcCache cache = new ArcCache(
                k,
                ((lw & 1) == 0) && ((parc.width & 1) == 0),
                ((parc.height & 1) == 0),
                lw,
                parc.width,
                parc.height);
        // The entry is registered before its spans are computed, and the same object is filled
        // just below, so it holds finished data by the time this method returns.
        arcCacheManager.addArcCache(cache);

        if (parc.width == parc.height) {
            cache.getSpanData().miComputeCircleSpans(lw, parc);
        } else {
            cache.getSpanData().miComputeEllipseSpans(lw, parc);
        }
        return cache.getSpanData();
    }

    /**
     * Paints everything collected in finalSpanTable; call it after the arcSegment calls whose
     * spans should appear.
     */
    public void fillSpans(Drawable pDraw, GC pGC) {
        finalSpanTable.fillSpans(pDraw, pGC);
    }
}
