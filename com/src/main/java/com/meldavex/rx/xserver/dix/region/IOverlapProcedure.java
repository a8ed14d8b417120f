package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.List;

/**
 * Operation-specific callbacks for region operations. The two flags decide whether bands present
 * in only one region are copied into the result.
 */
interface IOverlapProcedure {

    boolean isSaveBandsOnlyInRegion1();
    boolean isSaveBandsOnlyInRegion2();

    /**
     * Handle overlapping rectangles between regions
     * @param ret Output rects for the overlapping boxes of region 1 and region 2.
     * @param r1 Start of the region 1 band
     * @param r1End End of the region 1 band
     * @param r2 Start of the region 2 band
     * @param r2End End of the region 2 band
     * @param top Top of overlap on output region
     * @param bottom Bottom of overlap on output region
     */
    Boolean handleOverlap(List<BoxWriter> ret, BoxPtr r1, BoxPtr r1End, BoxPtr r2, BoxPtr r2End, short top, short bottom);
}
