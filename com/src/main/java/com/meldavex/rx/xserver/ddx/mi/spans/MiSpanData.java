/*
 * Builds span data over the drawable's extents with a foreground group, plus a background group
 * only for DoubleDash lines; for any other line style the background group is null.
 */
package com.meldavex.rx.xserver.ddx.mi.spans;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.LineStyle;

import org.jetbrains.annotations.NotNull;

public class MiSpanData extends SpanData {
    MiSpanData(@NotNull Drawable pDrawable, @NotNull GC pGC) {
        super(pDrawable, pGC,
              new SpanGroup(pDrawable.getDrawableExtents()),
              pGC.getLineStyle() == LineStyle.DoubleDash ? new SpanGroup(pDrawable.getDrawableExtents()) : null);
    }
}
