/*
 * Stores one end face of an arc as three points (clock, center and counterClock) and draws the cap
 * for that end according to the GC's cap style. Projecting caps are filled as a closed polygon.
 * Round caps build an SppArc around the center and fill its points. translateBounds shifts all
 * three points by an integer offset plus a fractional offset.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;

public class ArcFace
{
    public SppPoint clock;
    public SppPoint center;
    public SppPoint counterClock;

    public ArcFace()
    {
        clock=new SppPoint(0.0,0.0);
        center=new SppPoint(0.0,0.0);
        counterClock=new SppPoint(0.0,0.0);
    }

    /**
     * Builds the new face from copy() of each point, so it holds its own point objects.
     */
    @NotNull
    public ArcFace copy()
    {
        ArcFace result=new ArcFace();
        result.clock=clock.copy();
        result.center=center.copy();
        result.counterClock=counterClock.copy();
        return result;
    }

    /**
     * Calls setTo on this face's existing point objects instead of replacing the fields.
     */
    public void setTo(@NotNull ArcFace other)
    {
        clock.setTo(other.clock);
        center.setTo(other.center);
        counterClock.setTo(other.counterClock);
    }

    public void miArcCap(@NotNull Drawable pDraw,GC pGC,int xOrg,int yOrg,double xFtrans,double yFtrans)
    {
        switch (pGC.getCapStyle())
        {
        case Projecting:
            SppPoint[] poly=new SppPoint[5];
            poly[0] = new SppPoint(counterClock.x, counterClock.y);
            poly[1] = new SppPoint(clock.x, clock.y);
            // Corners 2 and 3 push each edge point outward by its vector to center rotated 90
            // degrees; poly[4] repeats poly[0] to close the outline.
            poly[2] = new SppPoint(clock.x - (center.y - clock.y), clock.y + (center.x - clock.x));
            poly[3] = new SppPoint(counterClock.x - (counterClock.y - center.y), counterClock.y + (counterClock.x - center.x));
            poly[4] = poly[0].copy();
            MiFillSppPoly mfsp=new MiFillSppPoly();
            mfsp.miFillSppPoly(pDraw, pGC, poly, xOrg, yOrg, xFtrans, yFtrans);
            break;
        case Round:
            SppPoint endPoint=center.copy();
            // Only needs to differ from center so that miRoundCap computes a sweep; the negated
            // origins passed here are negated back inside miRoundCap.
            endPoint.x+=100.0; // just some arbitrary end
            miRoundCap(pDraw, pGC, center, endPoint,clock,counterClock, -xOrg, -yOrg, xFtrans, yFtrans);
            break;
        default:
        }
    }

    void miRoundCap(Drawable pDraw, GC pGC, SppPoint pCenter, SppPoint pEnd,SppPoint pCorner,SppPoint pOtherCorner,
                    int xOrg, int yOrg, double xFtrans, double yFtrans)
    {
        SppArc arc;
		SppPoint[] pArcPts;
        // A line width of 0 is drawn as 1, and the arc's box is a square of that width around
        // pCenter.
        double width = (double) (pGC.getLineWidth() == 0 ? 1 : pGC.getLineWidth());
        double x = pCenter.x - (width) / 2.0;
        double y = pCenter.y - (width) / 2.0;
        double angle1 = -ArcDef.miDATan2(pCorner.y - pCenter.y, pCorner.x - pCenter.x);
        double angle2;
        if(pCenter.isDoublePointEqual(pEnd))
        {
            angle2=-180.0;
        }
        else
        {
            // Sweep from pCorner to pOtherCorner, made nonnegative: corners at 90 and -90 degrees
            // give angle1 = -90 and angle2 = 90 - (-90) = 180.
            angle2 = -ArcDef.miDATan2(pOtherCorner.y - pCenter.y, pOtherCorner.x - pCenter.x) - angle1;
            if (angle2 < 0.0)
            {
                angle2 += 360;
            }
        }
        arc = new SppArc(x, y, (width), (width), angle1, angle2);

        pArcPts = arc.miGetArcPts(null);
        if (pArcPts != null)
        {
            MiFillSppPoly mfsp=new MiFillSppPoly();
            mfsp.miFillSppPoly(pDraw, pGC, pArcPts, -xOrg, -yOrg, xFtrans, yFtrans);
        }
    }

    /**
     * Subtracts x + fx from each point's x and y + fy from each point's y.
     */
    public void translateBounds(int x,int y,double fx,double fy)
    {
        fx+=(double) x;
        fy+=(double) y;
        clock.x-=fx;
        clock.y-=fy;
        center.x-=fx;
        center.y-=fy;
        counterClock.x-=fx;
        counterClock.y-=fy;
    }
}
