/*
 * Splits a sequence of X arcs into per-phase lists of arc pieces, end caps and joins for wide arc
 * drawing. The constructor precomputes each arc's end points and whether it sweeps a full turn.
 * computeArcs then walks the arcs once as a ring, starting just after the first break in
 * connectivity, and either adds each arc whole or cuts it into dash pieces. Between consecutive
 * arcs it records a join when one arc's end meets the next start and both sides are recorded, and
 * caps otherwise. Dash position, phase and the current arc are fields shared and mutated by every
 * step, so the helpers depend on this call order.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PolyArcHelper {
    /* full circle in 1/64 degree units */
    private static final int FULLCIRCLE = 23040;

    private final int narcs;
    private final X_Arc[] parcs;
    private final GC pGC;
    @NotNull
    private final ArcData[] data;
    private final ArcDataPoints[] aData;
    private final boolean isDashed;
    private final boolean isDoubleDash;
    private int dashOffset;
    private PolyArc[] arcs;
    private int start;
    @Nullable
    private ArcData arc;
    @Nullable
    private X_Arc xarc = null;
    /**
     * Current dash phase: 0 for the dashes and 1 for the gaps, which are recorded only for double
     * dashes.
     */
    private int iphase;
    private int prevphase = 0;
    private int iDash = 0;
    private int dashRemaining = 0;
    /**
     * Dash state at the start of the walk. It is restored when a chain of arcs breaks and when the
     * walk wraps back to start.
     */
    private int iDashStart = 0;
    private int dashRemainingStart = 0;
    private int iphaseStart;
    private boolean backwards = false;

    /**
     * Start and end points of an arc in drawable coordinates, used to decide whether consecutive
     * arcs meet.
     */
    private static class ArcDataPoints {
        private final double x0;
        private final double y0;
        private final double x1;
        private final double y1;

        ArcDataPoints(double x0,double y0,double x1,double y1) {
            this.x0 = x0;
            this.x1 = x1;
            this.y0 = y0;
            this.y1 = y1;
        }
    }

    public PolyArcHelper(X_Arc[] parcs, GC pGC) {
        this.parcs = parcs;
        this.pGC = pGC;
        narcs = parcs.length;
        data = new ArcData[narcs];
        aData = new ArcDataPoints[narcs];

        isDashed = pGC.getLineStyle() != LineStyle.Solid;
        isDoubleDash = pGC.getLineStyle() == LineStyle.DoubleDash;
        dashOffset = pGC.getDashOffset();
        initArcDataPoints();
    }

    public PolyArc[] computeArcs() {
        int i,j,k;
        int nexti;
        int nextk;
        boolean joinSolid;

        k = 0;
        nextk = 0;
        // Solid lines need one list, and any dashed style gets two, indexed by phase.
        arcs = new PolyArc[ (!isDashed && !isDoubleDash ? 1 : 2)];
        for (i = 0; i < arcs.length; i++)
            arcs[i] = new PolyArc();

        // Dash values must be set first, because the initial end cap is placed in the starting
        // phase's list.
        initDashValues();
        addEndCapsAndInitStart();

        // Each arc is visited once, going round the ring from start; j and nexti both name the
        // following arc.
        i = start;
        do {
            j = i + 1;
            if (j == narcs)
                j = 0;

            nexti = i + 1;
            if (nexti == narcs)
                nexti = 0;

            if (isDashed) {
                handleDashedArc(i);
            }
            else {
                arc = arcs[iphase].addArc(parcs[i]);
                arc.join = arcs[iphase].joins.size();
                arc.cap = arcs[iphase].caps.size();
                arc.selfJoin = data[i].selfJoin;
                prevphase = iphase;
            }

            // k is the index of the last piece in the previous phase's list, and nextk is the
            // index the next arc's first piece will get; each is updated only for recorded phases.
            if (prevphase == 0 || isDoubleDash)
                k = arcs[prevphase].arcs.size() - 1;

            if (iphase == 0 || isDoubleDash)
                nextk = arcs[iphase].arcs.size();

            // When the next arc is the first one, references point to index 0 and the dash state
            // returns to its start values, because that arc's pieces were built from them.
            if (nexti == start) {
                nextk = 0;
                if (isDashed) {
                    iDash = iDashStart;
                    iphase = iphaseStart;
                    dashRemaining = dashRemainingStart;
                }
            }

            // Arcs join only when there is more than one, the end point matches the next start
            // within ArcDef's tolerance, and neither arc closes on itself.
            joinSolid = (narcs > 1) && (i != j) &&
                    ArcDef.isEqual(aData[i].x1, aData[j].x0) &&
                    ArcDef.isEqual(aData[i].y1, aData[j].y0) &&
                    (!(data[i].selfJoin || data[j].selfJoin));

            // arc is null when a dashed arc produced no recorded piece.
            if (arc!=null)
                arc.render = !joinSolid;

            // A join needs both touching pieces to be recorded, so an on-off gap next to the join
            // gets caps instead.
            if (!(joinSolid &&
                    (prevphase == 0 || isDoubleDash) &&
                    (iphase == 0 || isDoubleDash))) {
                nextk = doCapArc(k,nexti,joinSolid);
            }
            else {
                doJoinArc(k,nexti,nextk);
            }
            i = nexti;
        } while (i != start);

        // The last piece of each recorded list is always rendered, and its join and cap counts are
        // set to the final totals.
        for ( iphase = 0 ; iphase < ( isDoubleDash ? 2 : 1 ) ; iphase++) {
            if (arcs[iphase].arcs.size() > 0) {
                arcs[iphase].arcs.get(arcs[iphase].arcs.size() - 1).render = true;
                arcs[iphase].arcs.get(arcs[iphase].arcs.size()-1).join = arcs[iphase].joins.size();
                arcs[iphase].arcs.get(arcs[iphase].arcs.size()-1).cap = arcs[iphase].caps.size();
            }
        }
        return arcs;
    }

    /**
     * Ends the chain at piece k with a left cap unless the arc closes on itself, then finds the
     * index of the next arc's first piece and caps its start with a right cap. When the walk wraps
     * to start without a solid join, no right cap is added, because addEndCapsAndInitStart already
     * placed one at index 0. Returns the new nextk.
     */
    private int doCapArc(int k, int nexti, boolean joinSolid) {
        if (((prevphase == 0) || isDoubleDash) && !arc.selfJoin) {
            arcs[prevphase].addCap(End.LeftEnd, k);
            arc.cap = arcs[prevphase].caps.size();
        }

        // A break in connectivity restarts the dash pattern for the next chain.
        if (isDashed && !joinSolid) {
            iDash = iDashStart;
            iphase = iphaseStart;
            dashRemaining = dashRemainingStart;
        }
        int nextk = arcs[iphase].arcs.size();
        if (nexti == start) {
            nextk = 0;
            iDash = iDashStart;
            iphase = iphaseStart;
            dashRemaining = dashRemainingStart;
        }

        if ((iphase == 0 || isDoubleDash) &&
                (nexti != start ||
                        (joinSolid && isDashed))) {
            arcs[iphase].addCap(End.RightEnd, nextk);
        }
        return nextk;
    }

    /**
     * Records a join between the last piece k of the previous phase and piece nextk of the current
     * phase. For double dashes, the join goes to the shared phase when both sides match and to
     * phase 0 otherwise; at the wrap, the starting phase stands in for the current one.
     */
    private void doJoinArc(int k, int nexti, int nextk) {
        int joinphase = iphase;
        if (isDoubleDash) {
            if (nexti == start)
                joinphase = iphaseStart;
            if (joinphase != prevphase)
                joinphase = 0;
        }
        if (joinphase == 0 || isDoubleDash) {
            arcs[joinphase].addJoin(End.LeftEnd, k, prevphase, End.RightEnd, nextk, iphase);
            arc.join = arcs[prevphase].joins.size();
        }
    }

    /**
     * Cuts arc i into pieces along the dash pattern and advances iDash, dashRemaining and iphase
     * so the pattern carries on into the next arc. Elliptic arcs are measured by angle through
     * DashMap, while arcs that trace a horizontal or vertical line are measured in pixels along x
     * or y. Only recorded phases get pieces, and arc ends as the last piece added, or null if none
     * was added.
     */
    private void handleDashedArc(int i) {
        DashMap map = null;
        int thisLength;
        int dashAngle;
        int prevDashAngle;
        int startAngle;
        int endAngle;
        boolean selfJoin;
        ArcType arcType = determineArcType(parcs[i]);

        // The start is brought into 0 up to FULLCIRCLE: -5760 becomes 17280, and -23040 first
        // becomes 23040 and then 0 through the second check.
        if (arcType == ArcType.OTHER) {
            map = new DashMap(parcs[i]);
            startAngle = parcs[i].angle1;
            int spanAngle = parcs[i].angle2;
            if (spanAngle > FULLCIRCLE)
                spanAngle = FULLCIRCLE;
            else if (spanAngle < -FULLCIRCLE)
                spanAngle = -FULLCIRCLE;
            if (startAngle < 0)
                startAngle = FULLCIRCLE - (-startAngle % FULLCIRCLE);
            if (startAngle >= FULLCIRCLE)
                startAngle %= FULLCIRCLE;
            endAngle = startAngle + spanAngle;
            backwards = spanAngle < 0;
        }
        else {
            // For line-like arcs, dash positions are pixel coordinates on the copy, whose start
            // angle is fixed at 90 or 180 degrees.
            xarc = parcs[i].copy();
            if (arcType == ArcType.VERTICAL) {
                xarc.angle1 = (FULLCIRCLE / 4);
                startAngle = parcs[i].y;
                endAngle = startAngle + parcs[i].height;
            }
            else {
                xarc.angle1 = 2 * (FULLCIRCLE / 4);
                startAngle = parcs[i].x;
                endAngle = startAngle + parcs[i].width;
            }
        }

        dashAngle = startAngle;
        // Only the final piece may close on itself, and only when the arc sweeps a full turn and
        // its starting phase is recorded.
        selfJoin = (data[i].selfJoin && ((iphase == 0) || isDoubleDash));
        arc = null;
        // Each pass cuts one piece from prevDashAngle to dashAngle, which ends where the current
        // dash runs out or at endAngle.
        while (dashAngle != endAngle) {

            prevDashAngle = dashAngle;

            if (arcType == ArcType.OTHER) {
                dashAngle = map.computeAngleFromPath(prevDashAngle, endAngle, dashRemaining, backwards);
                dashRemaining = map.getDashremaining();
                // If DashMap makes no progress, the angle moves one unit in the arc's direction so
                // the loop still advances.
                if (dashAngle == prevDashAngle)
                    if(backwards)
                        dashAngle--;
                    else dashAngle++;
            }
            else {
                // A line piece takes the rest of the dash or the rest of the line, whichever is
                // shorter; at x 10 with end 15 and 8 remaining, the piece is 5 long and 3 carry
                // over.
                if (dashAngle + dashRemaining <= endAngle)
                    thisLength = dashRemaining;
                else thisLength = endAngle - dashAngle;
                if (arcType == ArcType.VERTICAL) {
                    xarc.y = dashAngle;
                    xarc.height = thisLength;
                } else {
                    xarc.x = dashAngle;
                    xarc.width = thisLength;
                }

                dashAngle += thisLength;
                dashRemaining -= thisLength;
            }

            if (iphase == 0 || isDoubleDash) {
                if(arcType == ArcType.OTHER) {
                    xarc = parcs[i].copy();
                    // The piece's span is the angle difference corrected for crossing zero; going
                    // forward from 22000 to 1000 gives -21000 + 23040 = 2040.
                    int spanAngle = prevDashAngle;
                    if (spanAngle < 0)
                        spanAngle = FULLCIRCLE - (-spanAngle % FULLCIRCLE);
                    if (spanAngle >= FULLCIRCLE)
                        spanAngle %= FULLCIRCLE;
                    xarc.angle1 = spanAngle;
                    spanAngle = dashAngle - prevDashAngle;
                    if (backwards) {
                        if (dashAngle > prevDashAngle)
                            spanAngle = -FULLCIRCLE + spanAngle;
                    } else {
                        if (dashAngle < prevDashAngle)
                            spanAngle = FULLCIRCLE + spanAngle;
                    }
                    if (spanAngle > FULLCIRCLE)
                        spanAngle = FULLCIRCLE;
                    if (spanAngle < -FULLCIRCLE)
                        spanAngle = -FULLCIRCLE;
                    xarc.angle2 = spanAngle;
                }

                arc = arcs[iphase].addArc(xarc);
                // Caps for on-off dashes: a right cap where a piece starts inside the arc and a
                // left cap where it stops inside, both on the piece just added.
                if (!isDoubleDash) {
                    if (prevDashAngle != startAngle)
                        arcs[iphase].addCap(End.RightEnd, arcs[iphase].arcs.size() - 1);
                    if (dashAngle != endAngle)
                        arcs[iphase].addCap(End.LeftEnd, arcs[iphase].arcs.size() - 1);
                }
                arc.cap = arcs[iphase].caps.size();
                arc.join = arcs[iphase].joins.size();
                arc.render = false;
                arc.selfJoin = false;
                if (dashAngle == endAngle) {
                    arc.selfJoin = selfJoin;
                }
            }

            prevphase = iphase;

            // Once the dash is used up, the index moves to the next dash, wrapping at the end of
            // the list, and the phase switches.
            if (dashRemaining <= 0) {
                iDash++;
                if (iDash == pGC.getDashLength())
                    iDash = 0;
                iphase = (iphase != 0 ? 0 : 1);
                dashRemaining = pGC.getDashValue(iDash);
            }
        }
        // A zero-length arc still gets one entry, and for on-off dashes a gap phase is mapped to 0
        // so the entry lands in the drawn list.
        if (startAngle == endAngle) {
            prevphase = iphase;
            if (!isDoubleDash && iphase == 1)
                prevphase = 0;
            arc = arcs[prevphase].addArc(parcs[i]);
            arc.join = arcs[prevphase].joins.size();
            arc.cap = arcs[prevphase].caps.size();
            arc.selfJoin = data[i].selfJoin;
        }
    }

    /**
     * A height of 0 with a 180-degree sweep starting at 180 degrees is a horizontal line, and a
     * width of 0 starting at 90 degrees is vertical. angle1 is compared modulo FULLCIRCLE, but
     * angle2 must be exactly 11520.
     */
    private ArcType determineArcType(X_Arc theArc) {
        if (theArc.height == 0 &&
                theArc.angle1 % FULLCIRCLE == 2 * (FULLCIRCLE / 4) &&
                theArc.angle2 == 2 * (FULLCIRCLE / 4))
            return ArcType.HORIZONTAL;
        if (theArc.width == 0 &&
                theArc.angle1 % FULLCIRCLE == (FULLCIRCLE / 4) &&
                theArc.angle2 == 2 * (FULLCIRCLE / 4))
            return ArcType.VERTICAL;
        return ArcType.OTHER;
    }

    /**
     * Scans backward for the last arc whose end misses the following arc's start, or that closes
     * on itself, or that is the only arc, then starts the walk just after it and caps the start of
     * the first piece. If every arc meets the next, i ends at -1, start becomes 0 and no cap is
     * added.
     */
    private void addEndCapsAndInitStart() {
        int i;
        int j;
        for (i = narcs - 1; i >= 0; i--) {
            j = i + 1;
            if (j == narcs)
                j = 0;
            if (data[i].selfJoin || i == j ||
                    ArcDef.isUnequal(aData[i].x1, aData[j].x0) || ArcDef.isUnequal(aData[i].y1,aData[j].y0)) {
                if (iphase == 0 || isDoubleDash) {
                    arcs[iphase].addCap(End.RightEnd, 0);
                }
                break;
            }
        }
        start = i + 1;
        if( start == narcs)
            start = 0;
    }

    /**
     * Consumes dashOffset through the dash list and toggles the phase for each whole dash skipped.
     * With dashes 4 and 2 and offset 5, the first dash is skipped with 1 left over, so phase 1
     * starts with 1 of 2 remaining.
     */
    private void initDashValues() {
        iphase = 0;
        if (isDashed) {
            iDash = 0;
            dashRemaining = pGC.getDashValue(iDash);
            while (dashOffset > 0) {
                if (dashOffset >= dashRemaining) {
                    dashOffset -= dashRemaining;
                    iDash++;
                    if (iDash == pGC.getDashLength())
                        iDash = 0;
                    iphase = (iphase != 0 ? 0 : 1);
                    dashRemaining = pGC.getDashValue(iDash);
                } else {
                    dashRemaining -= dashOffset;
                    dashOffset = 0;
                }
            }
            iDashStart = iDash;
            dashRemainingStart = dashRemaining;
        }
        iphaseStart = iphase;
    }

    /**
     * Clamps each sweep to one full turn and marks arcs that sweep exactly a full turn as
     * self-joining. It then places the start and end points on the ellipse from angle1 and from
     * angle1 plus the clamped sweep, subtracting the sine term because y grows downward.
     */
    private void initArcDataPoints() {
        for (int i = 0; i < parcs.length; i++) {
            double a0 = MiComputeArcs.todeg(parcs[i].angle1);
            int angle2 = parcs[i].angle2;
            if (angle2 > FULLCIRCLE)
                angle2 = FULLCIRCLE;
            else if (angle2 < -FULLCIRCLE)
                angle2 = -FULLCIRCLE;
            data[i] = new ArcData(parcs[i]);
            data[i].selfJoin = (angle2 == FULLCIRCLE || angle2 == -FULLCIRCLE);
            double a1 = MiComputeArcs.todeg(parcs[i].angle1 + angle2);
            aData[i] = new ArcDataPoints(
                    parcs[i].x + (parcs[i].width / 2.0) * (1.0 + ArcDef.miDCos(a0)),
                    parcs[i].y + (parcs[i].height / 2.0) * ((2 >> 1) - ArcDef.miDSin(a0)),
                    parcs[i].x + (parcs[i].width / 2.0) * (1.0 + ArcDef.miDCos(a1)),
                    parcs[i].y + (parcs[i].height / 2.0) * ((2 >> 1) - ArcDef.miDSin(a1))
            );
        }
    }

}
