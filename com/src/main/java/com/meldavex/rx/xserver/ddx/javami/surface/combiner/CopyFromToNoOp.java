/*
 * Does nothing. This is used when copying from an inferior back to a parent that already shares
 * its surface, so no pixels need to move and nothing needs dirtying.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

public class CopyFromToNoOp implements ICopyFromTo {
    @Override
    public void copyFromTo(Window fromWindow, Window toWindow, Region overlapRegion, boolean isToInferior) {
        //nothing to copy, both windows use the same shared surface
    }
}
