/*
 * Fills the outline of a wide ellipse by turning precomputed span data into horizontal spans and
 * handing them to the GC's span filler. MiArcSegment supplies per-row left and right offsets and
 * widths. Each row is emitted twice, once above and once below the centre, starting at the outer
 * edge and stepping inward. Rows drawn as one span come first, then rows that need a separate left
 * and right span.
 */
package com.meldavex.rx.xserver.ddx.mi.arc;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.X_Arc;

import org.jetbrains.annotations.NotNull;

public class MiFillWideEllipse {
    public void miFillWideEllipse(@NotNull Drawable pDraw, @NotNull GC pGC, X_Arc parc) {
        int n;
        int span = 0;
        MiArcSegment mas = new MiArcSegment(pDraw);
        int yorgo = parc.height + pGC.getLineWidth();
        // Capacity is four spans per row over the height plus line width, which matches the four
        // spans a split row emits; height 10 with line width 4 gives 56.
        int maxSpans = 2 * yorgo + 2 * yorgo;
        Spans spans = new Spans(maxSpans);
        ArcSpanData spdata = mas.miComputeWideEllipse(pGC.getLineWidth(), parc);
        ArcSpan[] arcSpans = spdata.getSpans();
        // The centre is rounded down, and for odd heights the lower centre row sits one below the
        // upper; y 20 with height 7 gives yorgu 23 and yorgl 24.
        int xorg = parc.x + (parc.width >> 1);
        int yorgu = parc.y + (parc.height >> 1);
        int yorgl = yorgu + (parc.height & 1);
        if (pGC.isMiTranslate()) {
            xorg += pDraw.getX();
            yorgu += pDraw.getY();
            yorgl += pDraw.getY();
        }
        // Shifting both row cursors outward by k puts the first emitted rows at the outer edge;
        // each loop then moves them one row back toward the centre.
        yorgu -= spdata.getK();
        yorgl += spdata.getK();

        // The top point is a single pixel one row above the first upper row, and it still uses up
        // one span entry so that later indexes line up with the data.
        if (spdata.isTop()) {
            spans.append(new Span(xorg, yorgu - 1, 1));
            span++;
        }

        n = spdata.getCount1();

        while (--n >= 0) {
            spans.append(new Span(xorg + arcSpans[span].lx, yorgu, arcSpans[span].lw));
            spans.append(new Span(xorg + arcSpans[span].lx, yorgl, arcSpans[span].lw));
            yorgu++;
            yorgl--;
            span++;
        }

        // The hole pixel goes on the current lower row and, unlike the top point, uses up no span
        // entry.
        if (spdata.isHole()) {
            spans.append(new Span(xorg, yorgl, 1));
        }

        n = spdata.getCount2();

        while (--n >= 0) {
            spans.append(new Span(xorg + arcSpans[span].lx, yorgu, arcSpans[span].lw));
            spans.append(new Span(xorg + arcSpans[span].rx, yorgu, arcSpans[span].rw));
            spans.append(new Span(xorg + arcSpans[span].lx, yorgl, arcSpans[span].lw));
            spans.append(new Span(xorg + arcSpans[span].rx, yorgl, arcSpans[span].rw));
            yorgu++;
            yorgl--;
            span++;
        }

        // The bottom row is drawn only once, at the upper cursor, and its right part is skipped
        // when its width is zero.
        if (spdata.isBot()) {
            spans.append(new Span(xorg + arcSpans[span].lx, yorgu, arcSpans[span].lw));
            if (arcSpans[span].rw > 0)
                spans.append(new Span(xorg + arcSpans[span].rx, yorgu, arcSpans[span].rw));
        }

        pGC.fillSpans(pDraw, spans, false);
    }
}
