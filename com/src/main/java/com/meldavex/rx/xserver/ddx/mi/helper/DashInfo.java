/*
 * Tracks a position in a dash pattern. dashIndex selects the current dash length in dashList, and
 * dashOffset records how far into that dash the position lies. miStepDash moves the position along
 * by a distance, wrapping from the last dash back to the first.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.dix.structures.Mask;

public class DashInfo {

    protected int dashIndex;
    protected int dashOffset;
    protected final byte[] dashList;

    public DashInfo(byte[] dashList) {
        this.dashList = dashList;
        this.dashIndex = 0;
        this.dashOffset = 0;
    }

    public int getDashIndex() {
        return dashIndex;
    }

    @SuppressWarnings("unused")
    public int getDashOffset() {
        return dashOffset;
    }

    public int getIndexedValue() {
        return dashList[dashIndex] & Mask.BYTE_MASK;
    }

    public int getDashRemain() {
        return getIndexedValue() - dashOffset;
    }

    public void bumpIndex() {
        if (++dashIndex == dashList.length) {
            dashIndex = 0;
        }
        dashOffset = 0;
    }

    /**
     * Example: lengths {3,2}, index 0, offset 1, dist 9. The 2 left in dash 0 leave 7 and move to
     * index 1; the pattern total of 5 reduces 7 to 2, which exactly covers dash 1, ending at index
     * 0, offset 0. The modulo needs the lengths to sum to more than zero.
     */
    public void miStepDash(int dist) {
        if (dist < getIndexedValue() - dashOffset) {
            this.dashOffset += dist;
            return;
        }

        dist -= getIndexedValue() - dashOffset;
        bumpIndex();

        int totallen = 0;
        for (byte dashLen : dashList) {
            totallen += dashLen & Mask.BYTE_MASK;
        }
        if (totallen <= dist) {
            dist %= totallen;
        }

        while (dist >= getIndexedValue()) {
            dist -= getIndexedValue();
            bumpIndex();
        }
        dashOffset = dist;
    }
}
