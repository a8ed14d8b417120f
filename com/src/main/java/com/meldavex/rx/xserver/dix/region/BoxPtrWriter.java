/*
 * A BoxPtr that can also move the bottom edge of the box it points at; an out-of-range pointer
 * throws.
 */
package com.meldavex.rx.xserver.dix.region;

import org.jetbrains.annotations.NotNull;

class BoxPtrWriter extends BoxPtr {
    BoxPtrWriter(@NotNull BoxPtr r) {
        super(r);
    }

    BoxPtrWriter(@NotNull RegionImpl region, int n) {
        super(region, n);
    }

    void setY2(int y2) {
        getBoxWriter().setY2(y2);
    }
}
