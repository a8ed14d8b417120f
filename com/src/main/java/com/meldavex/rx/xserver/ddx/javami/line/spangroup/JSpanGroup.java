/*
 * Extends the base span group so that filling its inherited per-row bit sets is handed to the
 * ISpanGroup that JSpanGroupFactory picks for this drawable and GC.
 */
package com.meldavex.rx.xserver.ddx.javami.line.spangroup;

import com.meldavex.rx.xserver.ddx.javami.line.JSpanGroupFactory;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanGroup;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import org.jetbrains.annotations.NotNull;

public class JSpanGroup extends SpanGroup {

    public JSpanGroup(Box pExtents) {
        super(pExtents);
    }

    public void miFillUniqueSpanGroup(@NotNull Drawable pDraw, @NotNull GC pGC) {
        ISpanGroup sg = JSpanGroupFactory.spanGroupFactory(pDraw, pGC);
        sg.miFillUniqueSpanGroup(pDraw, pGC, bitsByRow);
    }
}
