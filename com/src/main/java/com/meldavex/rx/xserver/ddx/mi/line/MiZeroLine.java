/*
 * Holds the shared state and helpers for zero-width line drawing. calcLineDeltas reads x1..y2 to
 * produce absolute deltas, signs and octant bits, and fixupError biases the error term by octant.
 * getOutcodes classifies points against an inclusive rectangle. miZeroClipLine runs
 * Cohen–Sutherland clipping on newX1..newY2 against xleft..ybottom, computing each intersection
 * with an exact integer equation chosen by edge, major axis and anchor end. These fields must be
 * set before the methods that read them, and the results are written back to the new* and
 * ptNClipped fields.
 */
package com.meldavex.rx.xserver.ddx.mi.line;

import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyLine;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class MiZeroLine
implements IGCOpsPolyLine
{
    /**
     * octant is a three-bit index built from these flags, giving values 0..7. bias >> octant then
     * selects that octant's bit.
     */
    private static final int XDECREASING     = 4;
    private static final int YDECREASING     = 2;
    private static final int YMAJOR          = 1;
    /**
     * Each OCTANTn is a one-bit mask whose bit position is an octant index. XMAJOROCTANTS = 85
     * covers indices 0, 2, 4 and 6, exactly those with the YMAJOR bit clear.
     */
    private static final int OCTANT1         = 4;
    private static final int OCTANT2         = 8;
    private static final int OCTANT3         = 128;
    private static final int OCTANT4         = 64;
    private static final int OCTANT5         = 16;
    private static final int OCTANT6         = 32;
    private static final int OCTANT7         = 2;
    private static final int OCTANT8         = 1;
    private static final int XMAJOROCTANTS   = (OCTANT1|OCTANT4|OCTANT5|OCTANT8);
    /**
     * This evaluates to 216, which sets bits 3, 4, 6 and 7.
     */
    private static final int DEFAULTZEROLINEBIAS = ((OCTANT2 | OCTANT3 | OCTANT4 | OCTANT5) & ~OCTANT7);

    private static final int X_AXIS = 0;
    private static final int Y_AXIS = 1;

    /* point clipping outcodes */
    public static final int OUT_LEFT = 0x08;
    public static final int OUT_RIGHT = 0x04;
    public static final int OUT_ABOVE = 0x02;
    public static final int OUT_BELOW = 0x01;
    public static int getOutcodes(final int x, final int y, @NotNull final Box pbox)
    {
        return getOutcodes(x, y, pbox.getX1(), pbox.getY1(), pbox.getX2(), pbox.getY2());
    }
    /**
     * Bounds are inclusive, so x equal to xmax gets no OUT_RIGHT bit. A point left of and above
     * the box gets 0x0A, and 0 means inside.
     */
    public static int getOutcodes(final int x, final int y,
                                  final int xmin, final int ymin, final int xmax, final int ymax)
    {
        int outcode = 0;

        if (x < xmin)
            outcode |= OUT_LEFT;
        if (x > xmax)
            outcode |= OUT_RIGHT;
        if (y < ymin)
            outcode |= OUT_ABOVE;
        if (y > ymax)
            outcode |= OUT_BELOW;

        return (outcode);
    }

    protected int  octant;
    protected int  x1, y1, x2, y2;
    protected int  adx;
    protected int  ady;		/* abs values of dx and dy */
    protected int signdx;
    protected int signdy;	/* sign of dx and dy */
    protected int e;
    /**
     * A per-octant bit mask read as (bias >> octant) & 1. miZeroClipLine overwrites it with that
     * single bit.
     */
    protected int bias;
    protected int xleft;    /* left side of clipping region */
    protected int ytop;		/* top of clipping region */
    protected int xright;	/* right side of clipping region */
    protected int ybottom;	/* bottom of clipping region */
    protected int newX1, newY1, newX2, newY2;   /* new coordinates of clipped line */
    protected int pt1Clipped, pt2Clipped; /* flags indicating if an endpoint changed */
    protected Spans pSpans;
    protected boolean newSpan;
    protected int currentY;

    /**
     * This only sets a bit. calcLineDeltas resets octant to 0, so it must be called after
     * calcLineDeltas.
     */
    protected final void setYMajorOctant() { octant |= YMAJOR; }
    private boolean isXMajorOctant() { return ((octant & YMAJOR) == 0); }
    private boolean isXDecreasingOctant() { return ((octant & XDECREASING) != 0); }
    private boolean isYDecreasingOctant() { return ((octant & YDECREASING) != 0); }

    /**
     * Equal coordinates count as increasing (sign 1). Example: (5,5) to (2,9) gives adx=3,
     * signdx=-1, ady=4, signdy=1 and octant=XDECREASING=4.
     */
    protected final void calcLineDeltas()
    {
        octant = 0;

        signdx = 1;
        adx = x2 - x1;
        if (adx < 0)
        {
            adx = -adx;
            signdx = -1;
            octant |= XDECREASING;
        }

        signdy = 1;
        ady = y2 - y1;
        if (ady < 0)
        {
            ady = -ady;
            signdy = -1;
            octant |= YDECREASING;
        }
    }

    /* adjust the error term by this octant's bias bit */
    protected final void fixupError() { e -= ((bias >> octant) & 1); }


    /**
     * Nothing here depends on GC attributes, so changes need no work.
     */
    @Override
    public void validate(final GC gc, final Set<GCChangeAttributes> stateChanges)
    {}



    /* precision int clipping terms */
    public static final int /* EQN */
    T_2NDX  = 0x0001;   /* 2*dx */
    public static final int /* EQN */
    T_2MDY  = 0x0000;   /* 0 */
    public static final int /* EQN */
    T_DXNOTY= 0x0002;   /* dx if steeper */
    public static final int /* EQN */
    T_DYNOTX= 0x0000;   /* dy if steeper */
    public static final int /* EQN */
    T_SUBDXORY= 0x0004; /* subtract dx or dy */
    public static final int /* EQN */
    T_ADDDX = 0x0002;   /* add dx */
    public static final int /* EQN */
    T_SUBDX = 0x0006;
    public static final int /* EQN */
    T_ADDDY = 0x0000;   /* add dy */
    public static final int /* EQN */
    T_SUBDY = 0x0004;   /* subtract dy */
    public static final int /* EQN */
    T_BIASSUBONE = 0x0008;  /* bias-1 */
    public static final int /* EQN */
    T_SUBBIAS = 0x0000;
    public static final int /* EQN */
    T_DIV2DX  = 0x0010; /* divide by 2*dx */
    public static final int /* EQN */
    T_DIV2DY  = 0x0000; /* divide by 2*dy */
    public static final int /* EQN */
    T_ADDONE = 0x0020; /* add 1 */

    /**
     * Zero-valued flags (T_2MDY, T_DYNOTX, T_ADDDY, T_SUBBIAS, T_DIV2DY) name the default branch
     * of each test in miZeroClipLine. Several masks also share bits, so an equation can only be
     * read through those tests. For example, EQN1 = 0x12 means (2*d*ady + adx - bias) / (2*adx).
     */
    public static final int /* EQN */
    EQN1 = (T_2MDY | T_ADDDX | T_SUBBIAS | T_DIV2DX);
    public static final int /* EQN */
    EQN1B = EQN1;
    public static final int /* EQN */
    EQN2 = (T_2MDY | T_ADDDX | T_BIASSUBONE | T_DIV2DX);
    public static final int /* EQN */
    EQN2B = EQN2;
    public static final int /* EQN */
    EQN3 = (T_2MDY | T_SUBDY | T_BIASSUBONE | T_DIV2DX | T_ADDONE);
    public static final int /* EQN */
    EQN3B = (T_2MDY | T_ADDDY | T_BIASSUBONE | T_DIV2DX);
    public static final int /* EQN */
    EQN4 = (T_2MDY | T_SUBDY | T_SUBBIAS    | T_DIV2DX | T_ADDONE);
    public static final int /* EQN */
    EQN4B = (T_2MDY | T_ADDDY | T_SUBBIAS    | T_DIV2DX);
    /**
     * EQN5-8 set T_2NDX, so they serve the top and bottom edges and their result replaces x, while
     * EQN1-4 replace y. EQN5 works out to (2*d*adx - adx + bias - 1) / (2*ady) + 1.
     */
    public static final int /* EQN */
    EQN5 = (T_2NDX | T_SUBDX | T_BIASSUBONE | T_DIV2DY | T_ADDONE);
    public static final int /* EQN */
    EQN5B = (T_2NDX | T_ADDDX | T_BIASSUBONE | T_DIV2DY);
    public static final int /* EQN */
    EQN6 = (T_2NDX | T_SUBDX | T_SUBBIAS    | T_DIV2DY | T_ADDONE);
    public static final int /* EQN */
    EQN6B = (T_2NDX | T_ADDDX | T_SUBBIAS    | T_DIV2DY);
    public static final int /* EQN */
    EQN7 = (T_2NDX | T_ADDDY | T_SUBBIAS    | T_DIV2DY);
    public static final int /* EQN */
    EQN7B = EQN7;
    public static final int /* EQN */
    EQN8 = (T_2NDX | T_ADDDY   | T_BIASSUBONE | T_DIV2DY);
    public static final int /* EQN */
    EQN8B = EQN8;

    /**
     * Returns -1 when the segment lies wholly beyond one edge and 1 otherwise, writing the clipped
     * points to newX1..newY2. pt1Clipped and pt2Clipped receive the edge bits that moved each
     * point, or the final outcodes on rejection. If both outcodes are 0 nothing moves. The method
     * reads octant, adx and ady, so calcLineDeltas must already have run for this line.
     */
    protected final int
    miZeroClipLine( int oc1, int oc2 )
    {

        boolean swapped = false;
        // utmp is a long, so the distance products below are computed in 64 bits.
        long utmp = 0;
        boolean negslope = false;
        int anchorval = 0;
        int zc_x1 = newX1, x1_orig = newX1;
        int zc_y1 = newY1, y1_orig = newY1;
        int zc_x2 = newX2, x2_orig = newX2;
        int zc_y2 = newY2, y2_orig = newY2;
        long eqn = 0;
        int clip1 = 0, clip2 = 0;
        int result, t;
        // xmajor is fixed before the loop. The next statement reduces bias to this octant's single
        // bit (0 or 1), which the error terms add or subtract.
        boolean xmajor = isXMajorOctant();

        /* keep only this octant's bias bit */
        bias = (bias >> octant) & 1;

        /*
         * do cohen-sutherland outcodes
         */
        while ((oc1 & oc2) == 0 && (oc1 | oc2) != 0) {
            /* the following lets me not think about duplicating
             * all the code for both endpoints
             */
            if (oc1 == 0) {
                // When the first point is already inside, the two endpoints and their per-point
                // state trade places, so the point being clipped is always in the first slot.
                // swapped tracks whether the number of exchanges is odd.
                t = zc_x1; zc_x1 = zc_x2; zc_x2 = t;
                t = zc_y1; zc_y1 = zc_y2; zc_y2 = t;

                t = x1_orig; x1_orig = x2_orig; x2_orig = t;
                t = y1_orig; y1_orig = y2_orig; y2_orig = t;

                t = oc1; oc1 = oc2; oc2 = t;
                t = clip1; clip1 = clip2; clip2 = t;
                swapped = !swapped;
            }
            // clip1 accumulates every edge this point has been moved to, across iterations.
            clip1 |= oc1;

            /*
             * figure out which way we're going, so we know how to
             * munge the error term.  Figure out if this is a long
             * or short line.  EQN1-8 are precision-based error
             * terms.
             */

            if ((oc1 & OUT_LEFT) != 0) {
                // The equation is anchored at the first point when it lies within 0x7fff of the
                // edge. Otherwise the distance is measured from the far point and anchored there,
                // which reverses direction and so flips negslope.
                negslope = isYDecreasingOctant();
                utmp = xleft - x1_orig;
                if (utmp <= 0x7fff) {
                            /* short */
                    if (xmajor) {
                        eqn = swapped ? EQN2B : EQN1;
                    } else {
                        eqn = swapped ? EQN4 : EQN3;
                    }
                    anchorval = y1_orig;
                } else {
                    /* long */
                    utmp = x2_orig - xleft;
                    if (xmajor) {
                        eqn = swapped ? EQN1B : EQN2;
                    } else {
                        eqn = swapped ? EQN3B : EQN4B;
                    }
                    anchorval = y2_orig;
                    negslope = !negslope;
                }
                zc_x1 = xleft;
            } else if ((oc1 & OUT_ABOVE) != 0) {
                // The top edge uses the same scheme with x and y exchanged: the result is an x
                // coordinate anchored at an endpoint's x.
                negslope = isXDecreasingOctant();
                utmp = ytop - y1_orig;
                if (utmp <= 0x7fff) {
                    if (xmajor) {
                        eqn = swapped ? EQN6 : EQN5;
                    } else {
                        eqn = swapped ? EQN8B : EQN7;
                    }
                    anchorval = x1_orig;
                } else {
                    utmp = y2_orig - ytop;
                    if (xmajor) {
                        eqn = swapped ? EQN5B : EQN6B;
                    } else {
                        eqn = swapped ? EQN7B : EQN8;
                    }
                    anchorval = x2_orig;
                    negslope = !negslope;
                }
                zc_y1 = ytop;
            } else if ((oc1 & OUT_RIGHT) != 0) {
                negslope = isYDecreasingOctant();
                // The right and bottom edges mirror the left and top edges, measuring the distance
                // in the opposite direction.
                utmp = x1_orig - xright;
                if (utmp <= 0x7fff) {
                    /* short */
                    if (xmajor) {
                        eqn = swapped ? EQN2B : EQN1;
                    } else {
                        eqn = swapped ? EQN4 : EQN3;
                    }
                    anchorval = y1_orig;
                } else {
                    /* long */
                    utmp = xright - x2_orig;
                    if (xmajor) {
                        eqn = swapped ? EQN1B : EQN2;
                    } else {
                        eqn = swapped ? EQN3B : EQN4B;
                    }
                    anchorval = y2_orig;
                    negslope = !negslope;
                }
                zc_x1 = xright;
            } else if ((oc1 & OUT_BELOW) != 0) {
                negslope = isXDecreasingOctant();
                utmp = y1_orig - ybottom;
                if (utmp <= 0x7fff) {
                    if (xmajor) {
                        eqn = swapped ? EQN6 : EQN5;
                    } else {
                        eqn = swapped ? EQN8B : EQN7;
                    }
                    anchorval = x1_orig;
                } else {
                    utmp = ybottom - y2_orig;
                    if (xmajor) {
                        eqn = swapped ? EQN5B : EQN6B;
                    } else {
                        eqn = swapped ? EQN7B : EQN8;
                    }
                    anchorval = x2_orig;
                    negslope = !negslope;
                }
                zc_y1 = ybottom;
            }

            // A swap reverses the anchor relative to the octant's direction, so the sign is
            // flipped once more.
            if (swapped)
               negslope = !negslope;

            /* third term in equation */
            utmp <<= 1;
            // Worked example: line (0,0)-(10,3), octant 0, bias 0, xleft=4. Here d=4, and EQN1
            // gives (2*4*3 + 10 - 0) / 20 = 34/20 = 1, so the point becomes (4,1).
            if ((eqn & T_2NDX) != 0) {
                utmp *= adx;
            } else {
                utmp *= ady;
            }

            /* first term */
            if ((eqn & T_DXNOTY) != 0) {
                if ((eqn & T_SUBDXORY) != 0)
                    utmp -= adx;
                else utmp += adx;
            } else {
                if ((eqn & T_SUBDXORY) != 0)
                    utmp -= ady;
                else
                    utmp += ady;
            }

            /* second term */
            if ((eqn & T_BIASSUBONE) != 0) {
                utmp += bias - 1;
            } else {
                utmp -= bias;
            }

            /* the divide */
            if ((eqn & T_DIV2DX) != 0) {
                // The quotient truncates toward zero, since this is Java long division.
                utmp /= adx << 1;
            } else {
                utmp /= ady << 1;
            }

            /* add extra one if necessary */
            if ((eqn & T_ADDONE) != 0) {
                utmp += 1;
            }

            // The offset is added to the anchor when the minor coordinate increases and subtracted
            // when it decreases.
            if (negslope) {
                utmp = -utmp;
            }
            if ((eqn & T_2NDX) != 0) {
                zc_x1 = (int) (anchorval + utmp);
            } else {
                zc_y1 = (int) (anchorval + utmp);
            }

            // The moved point can still lie beyond another edge, for example fixed at the left
            // edge but now above the box. So its outcode is recomputed and the loop runs again.
            oc1 = getOutcodes(zc_x1, zc_y1, xleft, ytop, xright, ybottom);
        } /* while not done */

        // A shared outcode bit means both points lie beyond the same edge, so the segment is
        // rejected.
        if ((oc1 & oc2) != 0) {
            result = -1;
            clip1 = oc1;
            clip2 = oc2;
        } else {
            result = 1;
            // An odd number of swaps is undone, so newX1/newY1 again match the first input point,
            // with the clip flags following.
            if (swapped) {
                t = zc_x1; zc_x1 = zc_x2; zc_x2 = t;
                t = zc_y1; zc_y1 = zc_y2; zc_y2 = t;
                t = clip1; clip1 = clip2; clip2 = t;
            }
        }
        newX1 = zc_x1; newY1 = zc_y1; newX2 = zc_x2; newY2 = zc_y2;
        pt1Clipped = clip1;
        pt2Clipped = clip2;

        return (result);
    }
}
