package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Intersection within one band keeps only the x spans covered by boxes of both regions. Bands
 * found in just one region are dropped, as both flags below report.
 */
class MiIntersect implements IOverlapProcedure
{
    static final @NotNull MiIntersect INSTANCE = new MiIntersect();
    private MiIntersect() {}

    /**
     * Handle an overlapping band
     *
     * @param rects  collection of rectangles
     * @param r1     The first box
     * @param r1End  The end of the 1st box
     * @param r2     the second box
     * @param r2End  the end of the 2nd box;
     * @param y1     top of the band
     * @param y2     bottom of the band
     * @return true iff some pixels were added to the region
     */
    public Boolean handleOverlap(List<BoxWriter> rects, BoxPtr r1, BoxPtr r1End, BoxPtr r2, @NotNull BoxPtr r2End, short y1, short y2)
    {
        assert y1 < y2;
        assert r1.isNotEqual(r1End) && r2.isNotEqual(r2End);
        boolean overlap = false;
        // y1 and y2 stay fixed for the whole band. Only x1 and x2 are rewritten for each pair of
        // boxes.
        BoxWriter nextBox = new BoxWriter((short)0, y1, (short)0, y2);
        do
        {
            nextBox.setX1((short)Math.max(r1.getX1(), r2.getX1()));
            nextBox.setX2((short)Math.min(r1.getX2(), r2.getX2()));

            /*
             * If there's any overlap between the two rectangles, add that
             * overlap to the new region.
             * There's no need to check for Subsumption because the r1
             * and r2 rectangles in the actual union were already broken down into
             * subsuming bands.
             */
            if (nextBox.getWidth() > 0) {
                overlap = true;
                // A copy is stored because nextBox is overwritten on the next pass.
                rects.add(new BoxWriter(nextBox));
            }

            /*
             * Need to increment the pointers when the
             * current rectangle is entirely passed by
             */
            if (r1.right() == nextBox.right())
            {
                r1.increment();
            }

            if (r2.right() == nextBox.right())
            {
                r2.increment();
            }

            /*
             * We got all the way through one band
             * in the second region, so we can safely bail out.
             */
        }
        while (!(r1.isEqual(r1End) || r2.isEqual(r2End)));

        return overlap;
    }

    @Override
    public boolean isSaveBandsOnlyInRegion1() { return false; }

    @Override
    public boolean isSaveBandsOnlyInRegion2() { return false; }
}
