/*
 * Fills a shape bounded by a chain of left edges and a chain of right edges, each PolyEdge
 * covering height rows and stepping its x per row. Both chains are consumed together, row by row
 * from y downward, giving one span per row from the current left x to the right x inclusive. The
 * spans are either drawn at once with the GC foreground temporarily set to pixel, or handed to
 * spanData together with that pixel.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.SpanData;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FillPolygonHelper {

    private FillPolygonHelper() {}

    public static void miFillPolyHelper(@NotNull Drawable pDraw, @NotNull GC pGC, int pixel, @Nullable SpanData spanData,
                                        int y, int overallHeight,
                                        PolyEdge[] leftArray, PolyEdge[] rightArray, int leftCount, int rightCount) {
        int oldPixel = pGC.getFgPixel();

        if (spanData == null) {
            updateGCForeground(pixel, pGC, pDraw);
        }



        Spans spanRec = new Spans(overallHeight);

        PolyEdge tempLeft = new PolyEdge();
        PolyEdge tempRight = new PolyEdge();
        int leftIndex = 0;
        int rightIndex = 0;
        // arrayGet gives null past the end, so the look-ahead after the last edge does not throw;
        // an edge is only loaded while its count is non-zero, so counts must not exceed the array
        // lengths.
        PolyEdge left   = arrayGet(leftArray, leftIndex);
        PolyEdge right  = arrayGet(rightArray, rightIndex);
        int x = 0;
        // When isMiTranslate is set, spans are shifted by the drawable's origin.
        if (pGC.isMiTranslate()) {
            x = (int) pDraw.getX();
        }
        if (pGC.isMiTranslate()) {
            y += pDraw.getY();
        }

        // Stops once either side has no edges left and its current run is spent.
        while ((leftCount != 0 || tempLeft.height != 0) && (rightCount != 0 || tempRight.height != 0)) {
            if (tempLeft.height == 0) {
                tempLeft = new PolyEdge(left);
                leftCount--;
                leftIndex++;
                left = arrayGet(leftArray, leftIndex);
            }

            if (tempRight.height == 0) {
                tempRight = new PolyEdge(right);
                rightCount--;
                rightIndex++;
                right = arrayGet(rightArray, rightIndex);
            }

            // Both sides advance by the shorter remaining run, so an edge change on either side
            // starts a fresh pass. Example: a left run of 3 rows and a right run of 5 emit 3 rows;
            // left drops to 0 and is reloaded, while right keeps 2.
            int height = Math.min(tempLeft.height, tempRight.height);

            tempLeft.height -= height;
            tempRight.height -= height;
            while (--height >= 0) {
                // Rows where right x is below left x are skipped; widths add 1 because both ends
                // are included, so left 2 and right 5 give width 4.
                if (tempRight.x >= tempLeft.x) {
                    spanRec.append(new Span(x + tempLeft.x, y, tempRight.x - tempLeft.x + 1));
                }
                y++;
                tempLeft.step();
                tempRight.step();
            }
        }
        // The foreground is restored only on the direct-drawing path, the only path that changed
        // it.
        if (spanData == null) {
            pGC.fillSpans(pDraw, spanRec, true);
            updateGCForeground(oldPixel, pGC, pDraw);
        } else {
            spanData.appendSpanGroup(pGC, pixel, spanRec);
        }
    }

    @Nullable
    private static PolyEdge arrayGet(PolyEdge[] array, int index) {
        return (index >= array.length) ? null : array[index];
    }

    /**
     * Changes and revalidates the GC only when the pixel differs, so repeating the current value
     * leaves it untouched.
     */
    private static void updateGCForeground(int desiredFG, GC pGC, Drawable pDraw) {
        if (pGC.getFgPixel() != desiredFG) {
            pGC.changeForeground(desiredFG);
            pGC.validateGC(pDraw);
        }
    }
}
