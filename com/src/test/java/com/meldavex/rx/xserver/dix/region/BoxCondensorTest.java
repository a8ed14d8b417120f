package com.meldavex.rx.xserver.dix.region;

import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Condensing boxes into one banded region: the result's extents bound every box.
 */
class BoxCondensorTest {

    /**
     * Two boxes in successive bands, and one overlapping the first that the condensor unions in.
     */
    @Test
    void condensedBoxesInSeveralBandsReportTheirWholeExtents() {
        final BoxCondensor condensor = new BoxCondensor(Arrays.asList(
                new BoxWriter(0, 0, 10, 5), new BoxWriter(20, 5, 40, 8), new BoxWriter(0, 3, 10, 10)));

        assertEquals(new BoxWriter(0, 0, 40, 10), condensor.getResultExtents());
    }
}
