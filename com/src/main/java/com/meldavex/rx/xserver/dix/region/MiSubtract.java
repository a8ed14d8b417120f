package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Subtraction r1 minus r2 within one band. nextBox holds what is left of the current minuend box,
 * and subtrahend boxes cut it from the left. Bands only in region 1 are kept and bands only in
 * region 2 are dropped.
 */
public final class MiSubtract implements IOverlapProcedure
{
    public static final @NotNull MiSubtract INSTANCE = new MiSubtract();

    private MiSubtract() {}

	/**
     * Handle an overlapping band
     * @param rects collection of rectangles
     *
     * @param r1     The first box
     * @param r1End  The end of the 1st box
     * @param r2     the second box
     * @param r2End  the end of the 2nd box;
     * @param y1     top of the band
     * @param y2     bottom of the band
     * @return true iff some pixels were added to the region
     */
    public Boolean handleOverlap(final List<BoxWriter> rects, final BoxPtr r1, final BoxPtr r1End, final BoxPtr r2, final BoxPtr r2End, final short y1, final short y2)
    {
        assert y1 < y2;
        assert r1.isNotEqual(r1End) && r2.isNotEqual(r2End);

        // Retains the max result, we start as false, and if any overlap code is returned, we return overlapping.
        boolean overlap = false;
        BoxWriter nextBox = new BoxWriter((short)0, y1, (short)0, y2);

        //prime the routine with the left-most pointer of the joint bands
        initNextBoxToLeft(nextBox, r1);

        do
        {
            if (r2.right() <= nextBox.left())
            {
            /* subtrahend missed the boat: go to next subtrahend */
                r2.increment();
            }
            else if (r2.left() <= nextBox.left())
            {
            /* subtrahend preceeds minuend: nuke left edge of minuend */
                overlap = true;
                // Minuend [0,10) and subtrahend [-2,4) leave [4,10).
                nextBox.setX1(r2.right());
                advanceAppropriateSide(nextBox, r1, r1End, r2);
            }
            else if (r2.left() < nextBox.right())
            {
            /* add part in front of subtrahend, and advance subtrahend or minuend */
                overlap = true;
                // Minuend [0,10) and subtrahend [3,5) output [0,3), and [5,10) remains.
                nextBox.setX2(r2.left());
                rects.add(new BoxWriter(nextBox));
                nextBox.setX1(r2.right());
                // Restores the right edge, which was cut to r2's left edge only for the copy
                // output above.
                nextBox.setX2(r1.right());
                advanceAppropriateSide(nextBox, r1, r1End, r2);
            }
            else
            {
            /*
             * Minuend used up: advance to new...
             * Add box to subtraction list, skipping empty boxes
             */
                if (nextBox.left() < nextBox.right())
                {
                    rects.add(new BoxWriter(nextBox));
                }

                incrementLeft(r1, r1End, nextBox);
            }
        }
        while (r1.isNotEqual(r1End) && r2.isNotEqual(r2End));

        // all done?
        while (r1.isNotEqual(r1End))
        {
            // nope.
            rects.add(new BoxWriter(nextBox));
            incrementLeft(r1, r1End, nextBox);
        }

        return overlap;
    }

    @Override
    public boolean isSaveBandsOnlyInRegion1() { return true; }

    @Override
    public boolean isSaveBandsOnlyInRegion2() { return false; }

    /**
     * Moves to the next minuend box and reloads nextBox from it. At the end, nextBox is left
     * unchanged so nothing past r1End is read.
     */
    protected void incrementLeft(BoxPtr r1, BoxPtr r1End, @NotNull BoxWriter nextBox)
    {
        r1.increment();

        if (r1.isNotEqual(r1End))
        {
            initNextBoxToLeft(nextBox, r1);
        }
    }

    protected void initNextBoxToLeft(final BoxWriter nextBox, final BoxPtr r1)
    {
        nextBox.setX1(r1.left());
        nextBox.setX2(r1.right());
    }

    /**
     * If the cut used up the whole piece, move to the next minuend box. Otherwise the current
     * subtrahend is passed. For example, piece [0,4) cut by [0,6) gives x1 6 >= 4, so r1 advances.
     */
    protected  void advanceAppropriateSide(final BoxWriter nextBox, final BoxPtr r1, final BoxPtr r1End, final BoxPtr r2)
    {
        if (nextBox.left() >= nextBox.right())
        {
            incrementLeft(r1, r1End, nextBox);
        }
        else
        {
            r2.increment();
        }
    }
}
