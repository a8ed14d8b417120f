/*
 * Selects how glyph strings are drawn on the Java2D back end. A direct pixel-writing path is used
 * when its conditions hold, and the generic mi text drawing is used otherwise.
 */
package com.meldavex.rx.xserver.ddx.java2d.ops;

import com.meldavex.rx.xserver.ddx.mi.ops.MiPolyText;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.gc.FillStyle;
import com.meldavex.rx.xserver.dix.gc.GCRop;
import com.meldavex.rx.xserver.protocol.Order;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Java2D back-end drawing operations implementation for glyphs copying.
 */
public class GCOpsPolyTextJ2D extends MiPolyText {

    public GCOpsPolyTextJ2D() {
        super();
    }

    @Override
    public int polyText(@NotNull Drawable pDraw, @NotNull GC pGC, int x, int y, List<CharInfo> ppci) {
        // The fast path requires over 16 bits per pixel, a copy raster op, solid fill and
        // MSB-first font bitmaps; any other case falls back to the superclass.
        if (pDraw.getDepth() > 16 &&
            pGC.getReducedROP() == GCRop.GXcopy &&
            pGC.getFillStyle() == FillStyle.Solid &&
            pGC.getFont().getBitmapFormat().getBitOrder() == Order.MSBFirst) {
            return new GCOpsFastPolyTextJ2D(pDraw, pGC).polyText(x, y, ppci);
        } else {
            return super.polyText(pDraw, pGC, x, y, ppci);
        }
    }

}
