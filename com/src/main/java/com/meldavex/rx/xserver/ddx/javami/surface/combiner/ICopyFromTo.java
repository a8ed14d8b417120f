/*
 * Strategy for moving a region's pixels between two windows; a true isToInferior means the
 * destination is the inferior.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.combiner;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;

public interface ICopyFromTo {
    void copyFromTo(Window fromWindow, Window toWindow, Region overlapRegion, boolean isToInferior);
}
