/*
 * Turns a filled ellipse or a filled arc slice into horizontal spans and passes them to the GC's
 * fillSpans in one call. A subclass supplies miFillArcStep, which moves the shared row state (x,
 * y, slw) one row per call, and isFillArcLower; both fill methods loop on that step until y is no
 * longer positive, so the step must lower y. For slices, MiArcSliceRec turns the arc's two angles
 * into two bounding edges and into row ranges for the top and bottom halves. MiSliceEdgeRec then
 * steps each edge's x one row at a time with an integer error term, so each row's span can be
 * clipped to the slice.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.ArcMode;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;

public abstract class MiFillArcRec
{
    @NotNull
    protected final Drawable pDraw;
    @NotNull
    protected final GC pGC;
    @NotNull
    protected final X_Arc arc;
    /**
     * Center of the arc in device pixels; the fill methods shift it by the drawable origin when
     * the GC asks for translation.
     */
    protected int xorg;
    protected int yorg;
    protected int x;
    protected int y;
    /**
     * Parity offsets: dy is 1 for an odd height, and dx ends up 1 for an even width and 0 for an
     * odd one, after the constructor uses it to place xorg.
     */
    protected int dx;
    protected final int dy;
    /**
     * Width of the current row's full span, set by miFillArcStep; ya, xl, xr and xc hold the row
     * and clipped bounds of the slice span being built.
     */
    protected int slw;
    protected int ya;
    protected int xl;
    protected int xr;
    protected int xc;


    MiFillArcRec(Drawable drawable, GC pGC, X_Arc arc)
    {
        pDraw = drawable;
        this.pGC = pGC;
        this.arc = arc;
        this.x = 0;
        // Worked example: width 7, height 5 gives y = 2, dy = 1, yorg = arc.y + 2, xorg = arc.x +
        // 4 and dx = 0, while width 6 gives xorg = arc.x + 3 and dx = 1.
        this.y = this.arc.height >> 1;
        dy = this.arc.height & 1; /* dx & dy count from middle of pixel */
        yorg = this.arc.y + this.y;
        dx = this.arc.width & 1;
        xorg = this.arc.x + (this.arc.width >> 1) + dx;
        dx = 1 - dx;
        slw = 0;
        ya = 0;
        xl = 0;
        xr = 0;
        xc = 0;
    }

    /*
 * Fill in spans for a whole, filled in ellipse centered on xorg, yorg.
 */
    public final void miFillEllipse()
    {
        // Capacity is the arc height, enough for one upper and one lower span on each of about
        // height/2 rows.
        @NotNull Spans spans = new Spans(this.arc.height);

        // Only the origin is shifted, so every span built below already lands in drawable
        // coordinates.
        if (pGC.isMiTranslate())
        {
            xorg += pDraw.getX();
            yorg += pDraw.getY();
        }
        while (this.y > 0)
        {
            miFillArcStep();
            addSpans(spans);
        }
        pGC.fillSpans(pDraw, spans, false);
    }

    /*
 * Fill in a step of the circle.
 */
    protected abstract void miFillArcStep();

    protected abstract boolean isFillArcLower();

    private void addSpans(@NotNull Spans spans)
    {
        // The upper span starts at xorg - x, with width slw. When isFillArcLower is true, the
        // mirrored span sits on row yorg + y + dy, so an odd height adds one row below the center.
        spans.append(new Span(xorg - x, yorg - this.y, slw));

        if (isFillArcLower())
        {
            spans.append(new Span(xorg - x, yorg + this.y + dy, slw));
        }
    }

    /**
     * Starts from the row's full span [xorg - x, xorg - x + slw - 1] and clips it to the part
     * between the two edges that lie in the top half. An edge in the other half leaves that side
     * unclipped. If the edges cross, xr < xl and the span is empty.
     */
    protected final void miArcSliceUpper(@NotNull MiArcSliceRec slice)
    {
        xl = xorg - x;
        xr = xl + slw - 1;

        if (slice.edge1Top && slice.edge1.x < xr)
        {
            xr = slice.edge1.x;
        }
        if (slice.edge2Top && slice.edge2.x > xl)
        {
            xl = slice.edge2.x;
        }
    }

    /**
     * Mirror of miArcSliceUpper for the bottom half. There edge1 bounds the left side and edge2
     * bounds the right side, only when each edge lies in the bottom half.
     */
    protected final void miArcSliceLower(MiArcSliceRec slice)
    {
        xl = xorg - x;
        xr = xl + slw - 1;

        if (!slice.edge1Top && slice.edge1.x > xl)
        {
            xl = slice.edge1.x;
        }
        if (!slice.edge2Top && slice.edge2.x < xr)
        {
            xr = slice.edge2.x;
        }
    }


    public void miFillArcSlice()
    {
        @NotNull MiArcSliceRec slice = new MiArcSliceRec(arc, pGC);

        // slw is used here only as span capacity before miFillArcStep overwrites it. A flipped
        // half can add a second span per row, hence about height/2 + 1 more.
        slw = arc.height;
        if (slice.flipTop || slice.flipBot)
        {
            slw += (arc.height >> 1) + 1;
        }

        @NotNull Spans spans = new Spans(slw);

        if (pGC.isMiTranslate())
        {
            xorg += pDraw.getX();
            yorg += pDraw.getY();
            slice.edge1.x += pDraw.getX();
            // initChord can make edge2 the same object as edge1, and shifting it twice would move
            // a vertical chord edge two drawable offsets.
            if (slice.edge2 != slice.edge1)
            {
                slice.edge2.x += pDraw.getX();
            }
        }
        while (this.y > 0)
        {
            miFillArcStep();
            // Edges step on every row, filled or not, so their x stays in step with y. An aliased
            // edge is stepped twice here, but aliased edges have stepx 0 and dx -1, so e only
            // grows and x never moves.
            slice.edge1.miArcSliceStep();
            slice.edge2.miArcSliceStep();
            if (slice.isFillSliceUpper(this.y))
            {
                // Top-half row is yorg - y; the bottom-half row below uses yorg + y + dy, the same
                // rows addSpans uses.
                ya = yorg - this.y;
                miArcSliceUpper(slice);
                addSliceSpans(spans, slice.flipTop);
            }
            if (slice.isFillSliceLower(this.y))
            {
                ya = yorg + this.y + dy;
                miArcSliceLower(slice);
                addSliceSpans(spans, slice.flipBot);
            }
        }
        pGC.fillSpans(pDraw, spans, false);
    }

    /* Appends the span [left, right] on row ya, if it is not empty. */
    private void addSpan(Spans spans, int left, int right)
    {
        if (right >= left)
        {
            spans.append(new Span(left, ya, right - left + 1));
        }
    }

    /* A flipped slice covers the row outside [xl, xr], split into two spans. */
    private void addSliceSpans(Spans spans, boolean flip)
    {
        if (!flip)
        {
            addSpan(spans, xl, xr);
        }
        else
        {
            // With a flip, the kept part is from the full span's left end to xr and from xl to its
            // right end. Example: full span 10..30, xr = 14, xl = 22 gives spans 10..14 and
            // 22..30.
            xc = xorg - x;
            addSpan(spans, xc, xr);
            xc += slw - 1;
            addSpan(spans, xl, xc);
        }
    }

    private static class MiArcSliceRec
    {
        @NotNull
        private final MiSliceEdgeRec edge1 = new MiSliceEdgeRec();
        @NotNull
        private MiSliceEdgeRec edge2 = new MiSliceEdgeRec();

        private int minTopY;	/* smallest Y for visible top half */
        private int maxTopY;	/* largest Y for visible top half */
        private int minBotY;	/* smallest Y for visible bottom half */
        private int maxBotY;	/* largest Y for visible bottom half */

        private boolean edge1Top;
        private boolean edge2Top;

        private boolean flipTop;
        private boolean flipBot;

        /**
         * After the sign handling, angle1 is the start and angle2 the end of a positive sweep.
         * Example: angle1 5760 and extent -2880 become angle1 2880 and angle2 5760.
         */
        private MiArcSliceRec(X_Arc arc, GC pGC)
        {
            int angle1 = arc.angle1;
            int angle2;
            if (arc.angle2 < 0)
            {
                angle2 = angle1;
                angle1 += arc.angle2;
            }
            else
            {
                angle2 = angle1 + arc.angle2;
            }
            // Both angles are wrapped into [0, 23040); getX and getY treat 5760, 11520 and 17280
            // as the points straight up, left and down.
            while (angle1 < 0)
            {
                angle1 += 23040;
            }
            while (angle1 >= 23040)
            {
                angle1 -= 23040;
            }
            while (angle2 < 0)
            {
                angle2 += 23040;
            }
            while (angle2 >= 23040)
            {
                angle2 -= 23040;
            }

            // Defaults let every row of both halves fill. For height 4, top rows are y 0..2 and
            // bottom rows are y 1..1. For height 5, top rows are 0..2 and bottom rows are 0..1.
            // Setting a minimum to arc.height empties that half, because each maximum is below
            // height.
            minTopY = 0;
            maxTopY = arc.height >> 1;
            minBotY = 1 - (arc.height & 1);
            maxBotY = maxTopY - 1;

            flipTop = false;
            flipBot = false;


            if (pGC.getArcMode() == ArcMode.PieSlice)
            {
                initPieSlice(arc, angle1, angle2);
            }
            else
            {
                initChord(arc, angle1, angle2);
            }
        }

        /**
         * An angle below 11520 puts edge1 in the top half. Edge2 uses <= so that an end exactly at
         * 11520 still counts as top. The checks below then pick which halves and row ranges to
         * fill.
         */
        private void initPieSlice(X_Arc arc, int angle1, int angle2)
        {
            edge1Top = angle1 < 11520;
            edge2Top = angle2 <= 11520;

            // The slice ends at angle 0 or starts at 11520, so one edge lies on the horizontal
            // axis. The bottom half opens fully, and the top half either fills from the bottom
            // minimum or is emptied, depending on the other edge.
            if (angle2 == 0 || angle1 == 11520)
            {
                if (angle2 != 0 ? edge2Top : edge1Top)
                {
                    minTopY = minBotY;
                }
                else
                {
                    minTopY = arc.height;
                }
                minBotY = 0;
            }
            else if (angle1 == 0 || angle2 == 11520)
            {
                minTopY = minBotY;
                if (angle1 != 0 ? edge1Top : edge2Top)
                {
                    minBotY = arc.height;
                }
                else
                {
                    minBotY = 0;
                }
            }
            else if (edge1Top == edge2Top && (angle2 < angle1))
            {
                flipTop = edge1Top;
                flipBot = !edge1Top;
            }
            else if (edge1Top == edge2Top)
            {
                if (edge1Top)
                {
                    minTopY = 1;
                    minBotY = arc.height;
                }
                else
                {
                    minBotY = 0;
                    minTopY = arc.height;
                }
            }
            // Edge1 bounds the left side of a top-half span and edge2 its right side. In the
            // bottom half the roles swap, which is what the left flags passed here encode.
            edge1.miGetPieEdge(arc, angle1, edge1Top, !edge1Top);
            edge2.miGetPieEdge(arc, angle2, edge2Top, edge2Top);
        }

        /**
         * Finds the chord's end points on the ellipse, relative to its center, and builds from
         * them one edge line shared by both halves. A horizontal or vertical chord instead gets
         * fixed row limits or a fixed column.
         */
        private void initChord(X_Arc arc, int angle1, int angle2)
        {
            double w2 = arc.width / 2.0;
            double h2 = arc.height / 2.0;

            double x1 = getX(angle1, w2);
            double y1 = getY(angle1, h2);
            boolean isInt1 = isQuadrantAngle(angle1);

            double x2 = getX(angle2, w2);
            double y2 = getY(angle2, h2);
            boolean isInt2 = isQuadrantAngle(angle2);

            double dx = x2 - x1;
            double dy = y2 - y1;

            if ((arc.height & 1) != 0)
            {
                /* bottom half, move up a bit */
                y1 -= 0.5;
                y2 -= 0.5;
            }
            if ((arc.width & 1) != 0)
            {
                /* right half, move right a bit */
                x1 += 0.5;
                x2 += 0.5;
            }
            int signdy = (dy < 0.0) ? -1 : 1;
            int signdx = (dx < 0.0) ? -1 : 1;
            dy *= signdy;
            dx *= signdx;
            // When both ends are exact quadrant points, the coordinates are whole or half pixels,
            // so doubling gives an exact integer slope.
            if (isInt1 && isInt2)
            {
                edge1.dx = (int) (dx * 2.0);
                edge1.dy = (int) (dy * 2.0);
            }
            else
            {
                // Otherwise the slope is scaled so its larger part is 32768. Example: dx 3, dy 1
                // gives edge1.dx 32768 and edge1.dy round(10922.67) = 10923.
                double scale = (dx > dy) ? dx : dy;

                edge1.dx = (int)Math.floor(((dx * 32768.0) / scale) + .5);
                edge1.dy = (int)Math.floor(((dy * 32768.0) / scale) + .5);
            }

            // A horizontal chord limits rows instead of columns. The x of 65536 lies past any
            // column, and dx -1 with stepx 0 keeps it fixed, so the edge never clips; edge2 then
            // aliases edge1.
            if (edge1.dy == 0)
            {
                /* horizontal */
                if (signdx < 0)
                {
                    int y = (int)Math.floor(y1 + 1.0);
                    if (y >= 0)
                    {
                        minTopY = y;
                        minBotY = arc.height;
                    }
                    else
                    {
                        maxBotY = -y - (arc.height & 1);
                    }
                }
                else
                {
                    int y = (int)Math.floor(y1);
                    if (y >= 0)
                    {
                        maxTopY = y;
                    }
                    else
                    {
                        minTopY = arc.height;
                        minBotY = -y - (arc.height & 1);
                    }
                }
                edge1Top = true;	/* bogus */
                edge1.x = 65536;	/* too big */
                edge1.stepx = 0;
                edge1.e = 0;
                edge1.dx = -1;
                edge2 = edge1;
                edge2Top = false;	/* bogus */
            }
            else if (edge1.dx == 0)
            {
                /* vertical */
                if (signdy < 0)
                {
                    x1 -= 1.0;
                }
                edge1.x = (int)Math.ceil(x1);
                edge1Top = signdy < 0;
                edge1.x += arc.x + (arc.width >> 1);
                edge1.stepx = 0;
                edge1.e = 0;
                edge1.dx = -1;
                edge2Top = !edge1Top;
                edge2 = edge1;
            }
            else
            {
                // After the two sign checks, dx carries the product of the signs, so the slope
                // sign matches the real chord.
                if (signdx < 0)
                {
                    edge1.dx = -edge1.dx;
                }
                if (signdy < 0)
                {
                    edge1.dx = -edge1.dx;
                }
                // hypot is twice x*dy - y*dx at the chord's midpoint, so k is that line constant
                // rounded up, and it is shared by both edges with the same slope.
                double hypot = ((x1 + x2) * edge1.dy) - ((y1 + y2) * edge1.dx);
                int k = (int)Math.ceil(hypot / 2.0);
                edge2.dx = edge1.dx;	/* same slope */
                edge2.dy = edge1.dy;
                edge1Top = signdy < 0;
                edge2Top = !edge1Top;
                edge1.miGetArcEdge(arc, k, edge1Top, !edge1Top);
                edge2.miGetArcEdge(arc, k, edge2Top, edge2Top);
            }
        }

        /**
         * Quadrant angles return exact values, so they do not pick up rounding from the cosine and
         * sine helpers.
         */
        private double getX(int angle, double w2)
        {
            if (angle == 0)
            {
                return w2;
            }
            else if (angle == 11520)
            {
                return -w2;
            }
            else if (angle == 5760 || angle == 17280)
            {
                return 0.0;
            }
            else
            {
                return MiComputeArcs.dcos(angle) * w2;
            }
        }

        private double getY(int angle, double h2)
        {
            if (angle == 0 || angle == 11520)
            {
                return 0.0;
            }
            else if (angle == 5760)
            {
                return h2;
            }
            else if (angle == 17280)
            {
                return -h2;
            }
            else
            {
                return MiComputeArcs.dsin(angle) * h2;
            }
        }

        private boolean isQuadrantAngle(int angle)
        {
            return angle == 0 ||
                    angle == 11520 ||
                    angle == 5760 ||
                    angle == 17280;
        }

        boolean isFillSliceUpper(int y)
        {
            return y >= minTopY && y <= maxTopY;
        }

        boolean isFillSliceLower(int y)
        {
            return y >= minBotY && y <= maxBotY;
        }
    }

    private static class MiSliceEdgeRec
    {
        private int x;
        private int stepx;
        private int deltax;
        private int e;
        private int dy;
        private int dx;
        private int atsdx;
        private int atsdy;

        /**
         * Moves one row. x shifts by the whole step, and the error term e drops by the remainder
         * dx; when e reaches zero or below, x moves one more pixel and e is refilled by dy.
         */
        void miArcSliceStep()
        {
            x -= stepx;
            e -= dx;
            if (e <= 0)
            {
                x -= deltax;
                e += dy;
            }
        }

        /**
         * Places the edge on the line x*dy = k + y*dx at the edge's first row. That row is below
         * center for a bottom edge and one further when the height is odd. The method then splits
         * the slope into a whole step and a remainder for miArcSliceStep.
         */
        void miGetArcEdge(X_Arc arc, int k, boolean top, boolean left)
        {
            int y = arc.height >> 1;

            if ((arc.width & 1) == 0)
            {
                y++;
            }
            if (!top)
            {
                y = -y;
                if ((arc.height & 1) != 0)
                {
                    y--;
                }
            }
            int xady = k + y * dx;
            // Both branches give ceil(xady / dy) - 1, the largest integer below the exact x, and
            // leave e in 1..dy. Example: xady 6, dy 3 gives x 1, e 3; xady -5, dy 3 gives x -2, e
            // 1.
            if (xady <= 0)
            {
                x = -(((-xady) / dy) + 1);
            }
            else
            {
                x = (xady - 1) / dy;
            }
            e = xady - x * dy;
            if (top ? dx < 0 : dx > 0)
            {
                e = dy - e + 1;
            }
            if (left)
            {
                x++;
            }
            x += arc.x + (arc.width >> 1);
            // Example: dx 7, dy 3 gives stepx 2, deltax 1 and remainder dx 1. A bottom edge walks
            // the other way, so both directions are negated.
            if (dx > 0)
            {
                deltax = 1;
                stepx = dx / dy;
                dx = dx % dy;
            }
            else
            {
                deltax = -1;
                stepx = -((-dx) / dy);
                dx = (-dx) % dy;
            }
            if (!top)
            {
                deltax = -deltax;
                stepx = -stepx;
            }
        }

        /**
         * Sets atsdx and atsdy for the ray at this angle on an ellipse of the given size. Quadrant
         * angles get exact unit values; other angles are scaled so the larger part is 32768, with
         * signs restored.
         */
        private void miEllipseAngleToSlope(int angle, int width, int height)
        {
            switch (angle)
            {
                case 0:
                    atsdx = -1;
                    atsdy = 0;
                    break;
                case 5760:
                    atsdx = 0;
                    atsdy = 1;
                    break;
                case 11520:
                    atsdx = 1;
                    atsdy = 0;
                    break;
                case 17280:
                    atsdx = 0;
                    atsdy = -1;
                    break;
                default:
                    {
                        double dDx = MiComputeArcs.dcos(angle) * width;
                        double dDy = MiComputeArcs.dsin(angle) * height;
                        boolean negativeDx = false;
                        boolean negativeDy = false;

                        if (dDx < 0.0)
                        {
                            dDx = -dDx;
                            negativeDx = true;
                        }

                        if (dDy < 0.0)
                        {
                            dDy = -dDy;
                            negativeDy = true;
                        }

                        double scale = (dDx > dDy) ? dDx : dDy;

                        atsdx = (int)Math.floor(((dDx * 32768.0) / scale) + 0.5);
                        if (negativeDx)
                        {
                            atsdx = -atsdx;
                        }
                        atsdy = (int)Math.floor(((dDy * 32768.0) / scale) + 0.5);
                        if (negativeDy)
                        {
                            atsdy = -atsdy;
                        }
                        break;
                    }
            }
        }

        void miGetPieEdge(X_Arc arc, int angle, boolean top, boolean left)
        {
            miEllipseAngleToSlope(angle, arc.width, arc.height);

            // A horizontal ray gets a fixed x far outside the arc, left or right of any column, so
            // that side is not clipped.
            if (atsdy == 0)
            {
                x = left ? -65536 : 65536;
                stepx = 0;
                e = 0;
                dx = -1;
                return;
            }
            else if (atsdx == 0)
            {
                x = arc.x + (arc.width >> 1);
                if (left && (arc.width & 1) != 0)
                {
                    x++;
                }
                else if (!left && (arc.width & 1) == 0)
                {
                    x--;
                }
                stepx = 0;
                e = 0;
                dx = -1;
                return;
            }
            if (atsdy < 0)
            {
                atsdx = -atsdx;
                atsdy = -atsdy;
            }
            // The slope is made to point downward, k takes in the half-pixel center offsets of odd
            // sizes, and the slope is doubled so those halves stay integral.
            int k = (arc.height & 1) != 0 ? atsdx : 0;

            if ((arc.width & 1) != 0)
            {
                k += atsdy;
            }
            dx = atsdx << 1;
            dy = atsdy << 1;
            miGetArcEdge(arc, k, top, left);
        }
    }

}
