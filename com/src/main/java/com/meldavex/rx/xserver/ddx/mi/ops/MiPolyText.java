/*
 * Renders glyphs left to right by pushing each glyph's bitmap region through the GC as a stencil,
 * and returns the pen x after the last glyph, e.g. x=10 with advances 7 and 8 returns 25.
 */
package com.meldavex.rx.xserver.ddx.mi.ops;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.font.CharInfo;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.gc.ops.IGCOpsPolyText;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MiPolyText implements IGCOpsPolyText {
    @Override
    public void validate(GC gc, Set<GCChangeAttributes> stateChanges) {
    }

    @Override
    public int polyText(@NotNull Drawable pDraw, final @NotNull GC pGC, int x, int y, List<CharInfo> ppci) {
        if (pGC.isMiTranslate()) {
            x+=pDraw.getX();
            y+=pDraw.getY();
        }

        for (final CharInfo glyph:ppci) {
            int gWidth=glyph.glyphWidthInPixels();
            int gHeight=glyph.glyphHeightInPixels();

            // Zero-sized glyphs such as blanks are not stenciled but still advance x below; the GC
            // is revalidated first when its serial number differs from the drawable's.
            if ((gWidth!=0) && (gHeight!=0)) {
                if (!pGC.getSerialNumber().equals(pDraw.getSerialNumber())) {
                    pGC.validateGC(pDraw);
                }
                // The left side bearing offsets the bitmap from the pen x, and its top sits at the
                // baseline y minus the ascent.
                pGC.pushStencil(pDraw,glyph.asRegion(),x+glyph.getBitmapMetrics().getLeftSideBearing(),y-glyph.getBitmapMetrics().getAscent(),gWidth,gHeight);
            }

            x+=glyph.getBitmapMetrics().getCharacterWidth();
        }

        // Undoing the translation makes the returned x relative to the drawable again.
        if (pGC.isMiTranslate()) {
            x-=pDraw.getX();
            y-=pDraw.getY();
        }
        return x;
    }

}
