/*
 * Builds SpanData for a drawable and GC with one JSpanGroup covering the drawable's extents, plus
 * a second one only when the line style is DoubleDash; for any other style the second group is
 * null.
 */
package com.meldavex.rx.xserver.ddx.javami.line;

import com.meldavex.rx.xserver.ddx.javami.line.spangroup.JSpanGroup;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.LineStyle;

import org.jetbrains.annotations.NotNull;

public class JSpanData extends SpanData {
    public JSpanData(@NotNull Drawable pDrawable, @NotNull GC pGC) {
        super(pDrawable, pGC, new JSpanGroup(pDrawable.getDrawableExtents()),
                (pGC.getLineStyle()== LineStyle.DoubleDash) ? new JSpanGroup(pDrawable.getDrawableExtents()) : null );
    }
}
