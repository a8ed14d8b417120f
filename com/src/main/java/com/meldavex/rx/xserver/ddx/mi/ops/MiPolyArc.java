/*
 * Strokes a list of X arcs onto a drawable. Zero-width solid arcs take a direct span path.
 * Otherwise, for solid lines, leading full-ellipse arcs are filled whole. The remaining arcs are
 * split by PolyArcHelper into dash phases, each holding arcs, caps and joins. Each phase's arcs
 * are rendered in order, with caps and joins interleaved. When the GC's raster op is not one of
 * four plain ones, everything is first drawn into a 1-bit scratch pixmap. That mask is then pushed
 * through the real GC.
 */
package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.ddx.mi.arc.ArcData;
import com.meldavex.rx.xserver.ddx.mi.arc.ArcDef;
import com.meldavex.rx.xserver.ddx.mi.arc.ArcFace;
import com.meldavex.rx.xserver.ddx.mi.arc.ArcJoin;
import com.meldavex.rx.xserver.ddx.mi.arc.End;
import com.meldavex.rx.xserver.ddx.mi.arc.MiArcSegment;
import com.meldavex.rx.xserver.ddx.mi.arc.MiComputeArcs;
import com.meldavex.rx.xserver.ddx.mi.arc.MiFillSppPoly;
import com.meldavex.rx.xserver.ddx.mi.arc.MiFillWideEllipse;
import com.meldavex.rx.xserver.ddx.mi.arc.PolyArc;
import com.meldavex.rx.xserver.ddx.mi.arc.PolyArcHelper;
import com.meldavex.rx.xserver.ddx.mi.arc.SppArc;
import com.meldavex.rx.xserver.ddx.mi.arc.SppPoint;
import com.meldavex.rx.xserver.ddx.mi.expose.MiClearDrawable;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.dix.gc.LineStyle;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyArc;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiPolyArc implements IGCOpsPolyArc {
    public MiPolyArc() {
    }

    /**
     * Draws a sequence of arcs.
     *
     *
     * @param pDraw  Drawable
     * @param pGC    GC
     * @param arcs   array of arcs
     */
    public void polyArc(@NotNull Drawable pDraw, @NotNull GC pGC, X_Arc arcs[]) {
        // Only the array of references is copied. Dropping leading arcs below just reallocates
        // parcs, but the x/y shift on the mask path writes into the same X_Arc objects.
        X_Arc parcs[] = new X_Arc[arcs.length];
        System.arraycopy(arcs, 0, parcs, 0, parcs.length);
        boolean fTricky;
        Drawable pDrawTo;
        GC pGCTo;
        int xMin, xMax;
        int yMin, yMax;
        int pixmapWidth = 0, pixmapHeight = 0;
        int xOrg = 0, yOrg = 0;
        int width;


        // This collects spans across arcSegment calls until fillSpans draws and flushes them, so
        // several segments can be emitted as one batch.
        MiArcSegment mas = new MiArcSegment(pDraw);
        width = pGC.getLineWidth();

        // For thin solid lines every arc's spans are gathered first and drawn with a single
        // fillSpans, with no caps, joins or phases.
        if (width == 0 && pGC.getLineStyle() == LineStyle.Solid) {
            for (X_Arc parc : parcs)
                mas.arcSegment(pDraw, pGC, parc, null, null);

            mas.fillSpans(pDraw, pGC);
            return;
        } else {

            // An empty list skips this block, so parcs[0] is only read when at least one arc
            // exists.
            if (pGC.getLineStyle() == LineStyle.Solid && parcs.length > 0){
                MiFillWideEllipse mfwe = new MiFillWideEllipse();

                // angle2 is in 64ths of a degree, so 360*64 is one full turn. Only leading arcs
                // are peeled off. For example, arcs with angle2 23040, 23040, 5760 fill the first
                // two as ellipses and stroke the third normally. The loop stops at the first
                // partial or zero-sized arc.
                while (parcs[0].width != 0 &&
                        parcs[0].height != 0 &&
                        (parcs[0].angle2 >= 360*64 || parcs[0].angle2 <= -360*64)
                        ) {

                    mfwe.miFillWideEllipse(pDraw, pGC, parcs[0]);

                    X_Arc newParcs[] = new X_Arc[parcs.length-1];
                    System.arraycopy(parcs, 1,  newParcs, 0, newParcs.length);

                    parcs = newParcs;

                    if (parcs.length == 0) return;
                }
            }

        }

        // Per-phase cursors into the caps and joins lists. Index 0 is the normal phase and index 1
        // the DoubleDash background phase. They advance across arcs, so each cap and join is drawn
        // once.
        int cap[] = new int[2];
        int join[] = new int[2];

        // These four ops give the same result however often a pixel is painted. They draw straight
        // to the target, while any other op goes through a mask.
        switch (pGC.getAlu()) {
            case GXclear:
            case GXcopy:
            case GXcopyInverted:
            case GXset:
                fTricky = false;
                pDrawTo = pDraw;
                pGCTo = pGC;
                break;
            default:
                fTricky = true;
                // Sentinels at the 16-bit coordinate limits, so the first arc always replaces
                // them.
                yMin = xMin = 32767;
                yMax = xMax = -32768;
                for (X_Arc parc : parcs) {
                    xMin = Math.min(xMin, parc.x);
                    yMin = Math.min(yMin, parc.y);
                    xMax = Math.max(xMax, parc.x + parc.width);
                    yMax = Math.max(yMax, parc.y + parc.height);
                }
                {
                    int     xx;
                    // Half the line width, rounded up, pads the box so strokes fit. Arcs at
                    // (10,20) sized 30x40 with width 4 give xx=2 and a box from (8,18) to (42,62).
                    xx = (width + 1) / 2;
                    xMin -= xx;
                    yMin -= xx;
                    xMax += xx;
                    yMax += xx;
                }
                    // The box is clipped to the drawable. That gives a pixmap of 34x44 at origin
                    // (8,18) in the example, if the drawable is large enough.
                    xOrg = Math.max(xMin, 0);
                    yOrg = Math.max(yMin, 0);
                    pixmapWidth = Math.min(xMax, pDraw.getWidth()) - xOrg;
                    pixmapHeight = Math.min(yMax, pDraw.getHeight()) - yOrg;
                    // A box lying wholly outside the drawable leaves nothing to draw, so the
                    // method returns before allocating anything.
                    if (pixmapWidth <= 0 || pixmapHeight <= 0)
                        return;
                    // Arcs are moved into pixmap coordinates. xOrg/yOrg keep the offset needed to
                    // push the mask back later.
                    for (X_Arc parc : parcs) {
                        parc.x -= xOrg;
                        parc.y -= yOrg;
                    }
                // With isMiTranslate set, the drawable's own position is added, so pushPixels gets
                // screen-relative coordinates.
                if (pGC.isMiTranslate()) {
                    xOrg += pDraw.getX();
                    yOrg += pDraw.getY();
                }
                // The scratch GC draws 1s with GXcopy onto a cleared background. Overlapping
                // pieces therefore merge into one mask, and the real raster op touches each
                // covered pixel once per push.
                pGCTo = pDraw.getScreen().getScratchGC(1);
                if (pGCTo == null)
                    return;
                pGCTo.changeFunction(GCRop.GXcopy);
                pGCTo.changeForeground(1);
                pGCTo.changeBackground(0);
                    pGCTo.changeLineWidth(pGC.getLineWidth());
                    pGCTo.changeCapStyle(pGC.getCapStyle());
                  pGCTo.changeJoinStyle(pGC.getJoinStyle());
                // A depth-1 pixmap only as large as the clipped box holds the mask. It must be
                // destroyed and the scratch GC freed on every exit after this point.
                pDrawTo = pDraw.getScreen().createPixmap(pixmapWidth,
                                          pixmapHeight, 1, true);

                pGCTo.validateGC(pDrawTo);
                new MiClearDrawable().miClearDrawable(pDrawTo, pGCTo);
                break;
        }

        int fg = pGC.getFgPixel(), bg = pGC.getBgPixel();

        // With a tile or opaque stipple, the DoubleDash background phase draws with the foreground
        // pixel, so both dash phases look the same.
        if (pGC.getFillStyle() == FillStyle.Tiled ||
                pGC.getFillStyle() == FillStyle.OpaqueStippled)
            bg = fg;

        // computeArcs yields one PolyArc per phase. Index 1 is indexed below only for DoubleDash.
        PolyArc[] polyArcs = new PolyArcHelper(parcs, pGC).computeArcs();

        // With no arcs computed, the mask resources created above are released before returning.
        if (polyArcs == null) {
            if (fTricky) {
                pDraw.getScreen().destroyPixmap((Pixmap)pDrawTo);
                pGCTo.freeScratchGC();
            }
            return;
        }

        cap[0] = cap [1] = join[0] = join[1] = 0;

        // DoubleDash runs phase 1 first with the foreground set to bg, then phase 0 with fg
        // restored. Other styles run phase 0 only, with the GC left unchanged.
        for (int iphase = pGC.getLineStyle() == LineStyle.DoubleDash ? 1 : 0; iphase >= 0; iphase--) {
            if (iphase == 1) {
                pGC.changeForeground(bg);
                pGC.validateGC(pDraw);
            } else if (pGC.getLineStyle() == LineStyle.DoubleDash) {
                pGC.changeForeground(fg);
                pGC.validateGC(pDraw);
            }

            for (int i = 0; i < polyArcs[iphase].arcs.size(); i++) {
                ArcData  arcData = polyArcs[iphase].arcs.get(i);
                // A copy of the arc is passed, while arcData.arc stays as stored for the cap and
                // join geometry read below.
                mas.arcSegment(pDrawTo, pGCTo, arcData.arc.copy(),
                        arcData.bounds[End.RightEnd.ordinal()],
                        arcData.bounds[End.LeftEnd.ordinal()]);
                // Segments accumulate in mas until an arc marked render. Then the batch is filled
                // and the caps and joins due by this arc are drawn.
                if (polyArcs[iphase].arcs.get(i).render) {
                    mas.fillSpans(pDrawTo, pGCTo);
                    // For a self-joined arc, one pending cap is skipped before drawing the rest.
                    if (polyArcs[iphase].arcs.get(i).selfJoin &&
                            cap[iphase] < polyArcs[iphase].arcs.get(i).cap) {
                        cap[iphase]++;
                    }
                    // Caps are drawn in list order until the cursor reaches this arc's cap count.
                    // The arc whose end gets the cap may be an earlier one.
                    while (cap[iphase] < polyArcs[iphase].arcs.get(i).cap) {
                        int arcIndex = polyArcs[iphase].caps.get(cap[iphase]).arcIndex;
                        End end = polyArcs[iphase].caps.get(cap[iphase]).end;
                        ArcData arcData0 = polyArcs[iphase].arcs.get(arcIndex);
                        arcData0.bounds[end.ordinal()].miArcCap(pDrawTo, pGCTo,
                                arcData0.arc.x,
                                arcData0.arc.y,
                                arcData0.arc.width / 2.,
                                arcData0.arc.height / 2.);
                        cap[iphase]++;
                    }
                    // A join can link arcs from different phases, so each side is looked up by its
                    // own phase index.
                    while (join[iphase] < polyArcs[iphase].arcs.get(i).join) {
                        ArcJoin joinp = polyArcs[iphase].joins.get(join[iphase]);
                        int arcIndex0 = joinp.arcIndex0;
                        End end0 = joinp.end0;
                        int arcIndex1 = joinp.arcIndex1;
                        End end1 = joinp.end1;
                        int phase0 = joinp.phase0;
                        int phase1 = joinp.phase1;
                        ArcData arcData0 = polyArcs[phase0].arcs.get(arcIndex0);
                        ArcData arcData1 = polyArcs[phase1].arcs.get(arcIndex1);
                        miArcJoin(pDrawTo, pGCTo,
                                arcData0.bounds[end0.ordinal()],
                                arcData1.bounds[end1.ordinal()],
                                arcData0.arc.x, arcData0.arc.y, arcData0.arc.width / 2., arcData0.arc.height / 2.,
                                arcData1.arc.x, arcData1.arc.y, arcData1.arc.width / 2., arcData1.arc.height / 2.);
                        join[iphase]++;
                    }
                    if (fTricky) {
                        // The GC is revalidated if it was last validated for another drawable,
                        // possibly changed by the phase switch above.
                        if (pGC.getSerialNumber() != pDraw.getSerialNumber()) {
                            pGC.validateGC(pDraw);
                        }
                        // The accumulated mask is applied through the real GC at the saved origin,
                        // then cleared so the next batch starts empty.
                        pGC.pushPixels(pDraw, (Pixmap)pDrawTo,
                                xOrg, yOrg,
                                pixmapWidth, pixmapHeight);
                        new MiClearDrawable().miClearDrawable(pDrawTo, pGCTo);
                    }
                }
            }
        }


        // The pixmap and scratch GC exist only on the mask path, so they are released only there.
        if (fTricky) {
            pGCTo.getScreen().destroyPixmap((Pixmap)pDrawTo);
            pGCTo.freeScratchGC();
        }

    }

    /**
     * Renders a join between two segments
     *
     * @param pDraw     Drawable
     * @param pGC       GC
     * @param pLeft  segment on the left
     * @param pRight  segment on the right
     * @param xOrgLeft    Left xOrigin
     * @param yOrgLeft    Left yOrigin
     * @param xFtransLeft  Left x translation
     * @param yFtransLeft  Left y translation
     * @param xOrgRight   Right xOrigin
     * @param yOrgRight   Right yOrigin
     * @param xFtransRight Right x translation
     * @param yFtransRight Right y translation
     */
    private static void miArcJoin(Drawable pDraw, GC pGC,
                                    ArcFace pLeft, ArcFace pRight,
                                    int xOrgLeft, int yOrgLeft,
                                    double xFtransLeft, double yFtransLeft,
                                    int xOrgRight, int yOrgRight,
                                    double xFtransRight, double yFtransRight)
    {
        SppPoint counterClock, center, clock;
        int xOrg, yOrg;
        double xFtrans, yFtrans;

        // Both faces are moved into one shared frame whose origin is the average of the two:
        // integer origins with truncating division, and fractional offsets averaged exactly. The
        // join polygon can then be filled in one pass.
        xOrg = (xOrgRight + xOrgLeft) / 2;
        yOrg = (yOrgRight + yOrgLeft) / 2;
        xFtrans = (xFtransLeft + xFtransRight) / 2;
        yFtrans = (yFtransLeft + yFtransRight) / 2;
        {
            // Copies are translated, so the caller's ArcFace bounds stay unchanged.
            ArcFace right = pRight.copy();
            right.translateBounds(
                    xOrg - xOrgRight,
                    yOrg - yOrgRight,
                    xFtrans - xFtransRight,
                    yFtrans - yFtransRight);

            ArcFace  left = pLeft.copy();
            left.translateBounds(xOrg - xOrgLeft,
                    yOrg - yOrgLeft,
                    xFtrans - xFtransLeft,
                    yFtrans - yFtransLeft);

            pRight = right;
            pLeft = left;
        }

        // If the right face's clockwise edge already meets the left face's counter-clockwise edge,
        // there is no gap to fill.
        if (MiComputeArcs.dbEquals(pRight.clock.x, pLeft.counterClock.x) &&
                MiComputeArcs.dbEquals(pRight.clock.y, pLeft.counterClock.y)) return;

        center = pRight.center.copy();

        {
            SppPoint corner;
            SppPoint otherCorner;
            double a;

            // The corner pair is chosen so that the sweep from corner to otherCorner around center
            // is between 0 and 180 degrees. Otherwise the opposite pair of edge points is used and
            // the angle recomputed.
            a = center.angleBetween(pRight.clock, pLeft.counterClock);

            if (0.<= a && a <= 180.) {
                corner = pRight.clock.copy();
                otherCorner = pLeft.counterClock.copy();
            } else {
                a = center.angleBetween(pLeft.clock, pRight.counterClock);
                corner = pLeft.clock.copy();
                otherCorner = pRight.counterClock.copy();
            }

            clock = corner;
            counterClock = otherCorner;

            SppPoint poly[] = null;

            switch (pGC.getJoinStyle()) {
                case Round:
                {
                    SppArc arc;
                    double width, x, y, angle1;
                    SppPoint[] pArcPts;
                    // Round joins fill a wedge of a circle whose diameter is the line width, with
                    // width 0 treated as 1. The circle sweeps a degrees starting from the corner's
                    // direction.
                    width = pGC.getLineWidth();
                    if (width == 0)
                        width = 1;
                    x = center.x - width / 2.;
                    y = center.y - width / 2.;
                    angle1 = -ArcDef.miDATan2(corner.y - center.y,
                            (corner.x - center.x));

                    arc = new SppArc(x, y, width, width, angle1, a);
                    pArcPts = new SppPoint[3];
                    pArcPts[0] = new SppPoint(counterClock.x, counterClock.y);
                    pArcPts[1] = new SppPoint(center.x, center.y);
                    pArcPts[2] = new SppPoint(clock.x, clock.y);
                    // miGetArcPts adds points along the arc to the three-point fan of
                    // counterClock, center and clock. A null result draws nothing.
                    pArcPts = arc.miGetArcPts(pArcPts);

                    if (pArcPts != null) {
                        MiFillSppPoly mfsp = new MiFillSppPoly();
                        mfsp.miFillSppPoly(pDraw,
                                pGC,
                                pArcPts,
                                xOrg,
                                yOrg,
                                xFtrans,
                                yFtrans);
                    }
                }
                return;
                case Miter:
                    // sharp angles fall through to a bevel join
                    if (a < 169.) {
                    poly = new SppPoint[5];

                    poly[0] = corner;
                    poly[1] = center;
                    poly[2] = otherCorner;
                {
                    double bc2, ec2, ac2;
                    SppPoint e;
                    double ae, de;

                    // The miter tip lies on the line from center through the chord midpoint e. The
                    // corner to otherCorner chord is halved (ec2), and ae is the distance from
                    // center to e by Pythagoras. The tip then sits ec2/ae beyond e. With center
                    // (0,0), corner (1,1) and otherCorner (1,-1): bc2=4, ec2=1, ac2=2, ae=1, de=1,
                    // e=(1,0), tip (2,0).
                    bc2 = sumOfSquares(corner, otherCorner);

                    ec2 = bc2 / 4;
                    ac2 = sumOfSquares(corner, center);

                        ae = Math.sqrt(ac2 - ec2);
                        de = ec2 / ae;

                    e = new SppPoint((corner.x + otherCorner.x) / 2,
                            (corner.y + otherCorner.y) / 2);
                        poly[3] = new SppPoint(
                            e.x + de * (e.x - center.x) / ae,
                            e.y + de * (e.y - center.y) / ae);
                        // The last point repeats the corner to close the five-point polygon.
                        poly[4] = corner.copy();
                }
                    break;
                    }
                case Bevel:
                    // The bevel is the triangle corner, center, otherCorner, closed by a copy of
                    // clock, which is the same point as corner.
                    poly = new SppPoint[4];
                    poly[0] = corner;
                    poly[1] = center;
                    poly[2] = otherCorner;
                    poly[3] = clock.copy();
                    break;
            }

            MiFillSppPoly mfsp = new MiFillSppPoly();
            mfsp.miFillSppPoly(pDraw,
                    pGC,
                    poly,
                    xOrg,
                    yOrg,
                    xFtrans,
                    yFtrans);
        }
    }

    /**
     * Despite its name, this returns the squared Euclidean distance between the two points.
     */
    private static double sumOfSquares(SppPoint corner, SppPoint otherCorner) {
        double xDiff = corner.x - otherCorner.x;
        double yDiff = corner.y - otherCorner.y;
        return xDiff*xDiff+yDiff*yDiff;
    }


    /**
     * No state is cached per GC, so GC changes need no work here.
     */
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
        // nothing to do...

    }
}
