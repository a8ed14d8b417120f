package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Union within one band. Boxes from both bands are taken in order of left edge and merged into
 * nextBox. nextBox grows while the next box touches or overlaps it, and it is output when a gap
 * appears. Bands found in only one region are kept.
 */
public final class MiUnion implements IOverlapProcedure
{
    public static final @NotNull MiUnion INSTANCE = new MiUnion();

    private MiUnion() {}

    @Override
    public boolean isSaveBandsOnlyInRegion1() { return true; }

    @Override
    public boolean isSaveBandsOnlyInRegion2() { return true; }

    /**
     * Handle an overlapping band
     *
     * @param rects returned set of regions
     * @param r1 first band
     * @param r1End end of 1st band
     * @param r2 band to merge
     * @param r2End end of second band
     * @param y1 top of the band
     * @param y2 bottom of the band
     * @return true iff some pixels were added to the region
     */
    public Boolean handleOverlap(List<BoxWriter> rects, BoxPtr r1, BoxPtr r1End, BoxPtr r2, BoxPtr r2End, short y1, short y2)
    {
        assert y1 < y2;
        assert r1.isNotEqual(r1End) && r2.isNotEqual(r2End);

        boolean overlap = false;

        BoxWriter nextBox = new BoxWriter((short)0, y1, (short)0, y2);        /* Template for tmp space */

        /*
         * Merge the boxes
         */
        initNextAndIncrementPtr(pickLeftMostPtr(r1, r2), nextBox);

        while (!(r1.isEqual(r1End) || r2.isEqual(r2End)))
        {
            // overlap becomes true if any merged pair truly overlapped, not just touched.
            overlap |= mergeNextAndIncrementPtr(rects, pickLeftMostPtr(r1, r2), nextBox);
        }

        /* Finish off whoever (if any) is left */
        while (r1.isNotEqual(r1End))
        {
            overlap |= mergeNextAndIncrementPtr(rects, r1, nextBox);
        }

        while (r2.isNotEqual(r2End))
        {
            overlap |= mergeNextAndIncrementPtr(rects, r2, nextBox);
        }

        //add the final box
        rects.add(nextBox);

        return overlap;
    }

    protected  void initNext(BoxPtr regionPtr, BoxWriter nextBox)
    {
        nextBox.setX1(regionPtr.left());
        nextBox.setX2(regionPtr.right());
    }

    /**
     *
     * @param regionPtr the pointer to initialize the next region with
     * @param nextBox the box that will be 'next'
     */
    protected  void initNextAndIncrementPtr(BoxPtr regionPtr, BoxWriter nextBox)
    {
        initNext(regionPtr, nextBox);
        regionPtr.increment();
    }

    /**
     * Merge the rect into nextRect
     *
     * @param rects collection of rectangles
     * @param regionPtr the pointer to initialize the next region with
     * @param nextBox the box that will be 'next'
     * @return true iff some pixels were added to the region
     */
    protected  Boolean mergeNextAndIncrementPtr(List<BoxWriter> rects, BoxPtr regionPtr, BoxWriter nextBox)
    {
        boolean result = mergeRect(rects, regionPtr, nextBox);
        regionPtr.increment();
        return result;
    }

    protected @NotNull BoxPtr pickLeftMostPtr(BoxPtr r1, BoxPtr r2)
    {
        // On equal left edges r2 is chosen.
        return (r1.left() < r2.left()) ? r1 : r2;
    }

    /**
     * Merge the rect into nextRect
     *
     * @param rects collection of rectangles
     * @param regionPtr the pointer to initialize the next region with
     * @param nextBox the box that will be 'next'
     * @return true iff some pixels were added to the region
     */
    protected Boolean mergeRect(List<BoxWriter> rects, BoxPtr regionPtr, BoxWriter nextBox)
    {
        boolean overlap = false;
        // Touching boxes are joined too, so [0,5) and [5,8) become [0,8), but this does not count
        // as overlap.
        if (regionPtr.left() <= nextBox.right())
        {
            /*
             * If first rect in r2 spans current box, then we advance the
             * current box to cover it.  We don't check the y2's
             * because bands are disjoint in the y-direction.  At the
             * end of the strip, we fix up the box to have the
             * correct y2 from the original region.
             *
             * Figure out whether the current box in region
             * one actually overlaps the box in region two.
             * Since region two is sorted (both in X and Y)
             * we can tell this by whether rx2 > rx1
             */
            if (regionPtr.left() < nextBox.right())
            {
                overlap = true;
            }

            /*
             * Make sure rx2 is the right extreme of the
             * current box
             */
            if (regionPtr.right() > nextBox.right())
            {
                nextBox.setX2(regionPtr.right());
            }

        }
        else //disconnected, so output the current box and move on.
        {
            // A copy is stored because nextBox is reloaded from regionPtr on the next line.
            rects.add(new BoxWriter(nextBox));
            initNext(regionPtr, nextBox);
        }

        return overlap;
    }
}
