/*
 * Puts off computing the screen-coordinate region that an IncludeInferiors read covers until a
 * caller asks for it through getAbsoluteArea.
 */
package com.meldavex.rx.xserver.ddx.javami.includeinferiors;

import com.meldavex.rx.xserver.dix.region.Region;

/**
 * Computes, only when a surface combiner needs it, the area in screen coordinates that a drawing
 * operation with IncludeInferiors reads from a window and its children.
 */
public interface ICalcIncludeInferiorsRegion {
    Region getAbsoluteArea();
}
