/*
 * Draws each rectangle's outline by handing its points to the GC's polyLine in origin coordinate
 * mode, one call per rectangle; validation is the empty one inherited from PolyRectFiller.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.polyrectangle;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import org.jetbrains.annotations.NotNull;

/**
 * The implementation of rectangle drawing as drawing each rectangle as a polyline
 */
public final class PolyRectLines extends PolyRectFiller {
    @Override
    public void polyRectangle(@NotNull Drawable pDraw, @NotNull GC pGC, RectangleIterator iterator) {
        // The iterator is not rewound, so it is left past its last rectangle.
        for (; iterator.isCurrentRectangleValid(); iterator.advanceToNextRectangle()) {
            pGC.polyLine(pDraw, CoordinateMode.Origin, iterator.asPoints());
        }
    }
}
