/*
 * Fills a w-by-h rectangle with the given pixel in one of two ways. With no span data, it draws
 * the rectangle at once through the GC. With span data, it queues one span per row in that data,
 * tagged with the pixel, for later painting.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.protocol.datatypes.SingleRectangleIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PolyFillRectangleHelper {

    private PolyFillRectangleHelper() {
        // static-only utility class
    }

    public static void miPolyFillRectangleHelper(@NotNull Drawable pDraw, GC pGC, int pixel, @Nullable SpanData spanData, int x, int y, int w, int h) {

        if(spanData == null) {
            XRectangle rect = new XRectangle(x, y, w, h);

            // The foreground is switched to the pixel and the GC revalidated before filling, then
            // both are undone afterwards, so the GC's foreground ends as it began; when the pixel
            // already matches, both steps are skipped.
            int oldPixel = pGC.getFgPixel();
            if(pixel != oldPixel) {
                pGC.changeForeground(pixel);
                pGC.validateGC(pDraw);
            }
            pGC.polyFillRectangle(pDraw, new SingleRectangleIterator(rect));
            if(pixel != oldPixel) {
                pGC.changeForeground(oldPixel);
                pGC.validateGC(pDraw);
            }
        } else {
            Spans spanRec = new Spans(h);
            // Only in this mode are the spans shifted by the drawable's origin, so the queued rows
            // are in its translated coordinates.
            if(pGC.isMiTranslate()) {
                y += pDraw.getY();
                x += pDraw.getX();
            }

            // One span per row: with y=10 and h=3, rows 10, 11 and 12 each get a span from x of
            // width w; an h of zero or less queues an empty group.
            while (h-- > 0) {
                spanRec.append(new Span(x, y, w));
                ++y;
            }
            spanData.appendSpanGroup( pGC, pixel, spanRec);
        }
    }
}
