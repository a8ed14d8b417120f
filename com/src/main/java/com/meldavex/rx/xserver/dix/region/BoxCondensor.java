package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Efficiently union together a number of boxes into a single region
 */
class BoxCondensor extends BoxCondensorBase {

    // list of consecutive regions
    @NotNull
    protected final List<CondenseRegion> regionList = new ArrayList<CondenseRegion>(4);

    /**
     * All work happens in the constructor, and the result is read from region 0.
     */
    BoxCondensor(List<BoxWriter> rawRects) {
        super(rawRects);

        buildUnbrokenRegions();
        unionAllRegions();
    }

    /**
     * Build a list of unbroken regions
     */
    protected final void buildUnbrokenRegions() {
        boolean foundRegion;

        for (Box box : rects) {
            // test box against the regions in order of creation
            foundRegion = false;

            // The box joins the first region whose last band it matches or lies below. Otherwise
            // it starts a new region, so each region stays banded.
            for (CondenseRegion info : regionList) {
                BoxWriter last = info.region.rects.get(info.region.rects.size() - 1);
                if (box.top() == last.top() && box.bottom() == last.bottom()) {
                    // box is in same band: are we adjacent or overlapping?
                    if (box.left() <= last.right()) {
                        // box is adjacent to or overlapping last box -- union
                        if (box.left() < last.right())
                            updateOverlap(true); // box is not disjoint
                        assert(box.left() >= last.left()); // since box has sort order
                        if (box.right() > last.right())
                            last.setX2(box.right()); // only extend if new right is bigger
                        info.region.extents.extend(box);
                    }
                    else {
                        info.appendBox(box);
                    }

                    foundRegion = true;
                    break;
                }
                else if (box.top() >= last.bottom()) {
                    // box is below this band -- coalesce anything its band may have opened (bands:
                    // set of consecutive rectangles in the Region with the same Y bounds), and
                    // start a new band for this one
                    info.coalesceAndStartNewBand();

                    info.appendBox(box);

                    foundRegion = true;
                    break;
                }
                // box is above this band -- try to find a region it still joins to
                // so continue going
            }
            if (!foundRegion)
                regionList.add(new CondenseRegion(box));
        }

        // Closes the band each region still has open.
        for (CondenseRegion info : regionList)
            info.coalesceAndStartNewBand();
    }

    /**
     * Pairwise merge into the lower indices. With 5 regions, 3 and 4 merge into 1 and 2; then 2
     * into 1; then 1 into 0, leaving the result in region 0.
     */
    protected final void unionAllRegions() {
        // merge-sort the regions together
        for (int numRI = regionList.size(), half; numRI > 1; numRI -= half) {
            // RI loop iterates over half of numRI and merges the contents of the second half into the first
            half = numRI >> 1; // get number of blocks to merge
            for (int j = numRI & 1 /* odd/even */; j < (half + (numRI & 1)); j++) {
                RegionWriterImpl region1 = regionList.get(j).region;
                Region region2 = regionList.get(j + half).region;

                // The returned flag reports whether the union found overlapping boxes.
                boolean tempOverlap = region1.regionOperation(region1, region2, MiUnion.INSTANCE);
                // regionOperation leaves the extents unset; they bound both regions.
                region1.extents.extend(region2.getExtents());

                updateOverlap(tempOverlap);
            }
        }
    }

    @Override @Nullable
    List<BoxWriter> getResultRects() {
        return regionList.get(0).region.rects;
    }

    @Override
    Box getResultExtents() {
        return regionList.get(0).region.extents;
    }

    static class CondenseRegion {
        protected RegionWriterImpl region;
        protected int prevBand;
        protected int curBand;

        CondenseRegion(Box firstBox) {
            this.region = new RegionWriterImpl(firstBox);
            region.allocateRectsWithExtents(4);
            prevBand = 0;
            curBand = 0;
        }

        void appendBox(Box box) {
            region.rects.add(new BoxWriter(box));
            region.extents.extend(box);
        }

        /**
         * Merges the current band into the previous one where coalesce allows, then starts the
         * next band at the current end of the list.
         */
        void coalesceAndStartNewBand() {
            // New box is below this region -- coalesce anything this band may have opened and start new band
            prevBand = region.coalesce(prevBand, curBand);
            curBand = region.rects.size();
        }
    }
}
