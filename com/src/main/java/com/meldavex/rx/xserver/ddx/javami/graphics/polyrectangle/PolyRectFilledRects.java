/*
 * Draws rectangle outlines of the GC's line width as filled rectangles, sent to polyFillRectangle
 * in one batch. The iterator is read twice: once to count the rectangles for sizing the list,
 * then, after a rewind, to build them. Rectangles of zero width and height are drawn as points
 * through polyLine.
 */
package com.meldavex.rx.xserver.ddx.javami.graphics.polyrectangle;

import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.structures.CoordinateMode;
import com.meldavex.rx.xserver.protocol.datatypes.LISTofRECTANGLE;
import com.meldavex.rx.xserver.protocol.datatypes.RectangleIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Implements filling rectangles.
 */
public final class PolyRectFilledRects extends PolyRectFiller {
    /**
     * {@inheritDoc}
     */
    @Override
    public void polyRectangle(@NotNull Drawable pDraw, @NotNull GC pGC, RectangleIterator iterator) {
        int lw = pGC.getLineWidth();

        // lwPos is half the line width rounded down and lwNeg the rest, e.g. width 5 gives 2 and
        // 3, so a strip spans lwPos outside and lwNeg inside the edge.
        final short lwPos = (short) (lw >> 1);
        final short lwNeg = (short) (lw - lwPos);

        // get the overall count
        int ret = 0;
        for (; iterator.isCurrentRectangleValid(); iterator.advanceToNextRectangle()) {
            int w = iterator.getWidth();
            int h = iterator.getHeight();
            if (w != 0 || h != 0) {
                // This test must match the one in the build loop so the count equals the
                // rectangles appended.
                if (h < lw || w < lwPos) {
                    // cannot see rect so best to show some line
                    ret++;
                } else {
                    ret += 4;
                }
            }
        }
        // Required for the second pass, which otherwise would find no valid rectangle.
        iterator.rewind();

        // make all rectangles
        LISTofRECTANGLE result = new LISTofRECTANGLE(ret);
        LISTofRECTANGLE.RectangleAppender appender = result.getAppender();
        // A thin rectangle becomes one strip, e.g. w 10, h 0, lw 4, x 20 gives (20, y-2, 10, 4);
        // otherwise four strips are added, top and bottom w+lw wide, left and right h-lw tall
        // starting at y+lwNeg.
        for (; iterator.isCurrentRectangleValid(); iterator.advanceToNextRectangle()) {

            short x = iterator.getX();
            short y = iterator.getY();
            int w = iterator.getWidth();
            int h = iterator.getHeight();

            // Zero-size rectangles were not counted and are drawn right away, before the batched
            // fill.
            if (w == 0 && h == 0) {
                // special case - polyPoint
                pGC.polyLine(pDraw, CoordinateMode.Origin, iterator.asPoints());
            } else if (h < lw || w < lwPos) {
                // the rectangle has too small a size
                appender.addRectangle(
                        h == 0 ? x : x - lwPos,
                        w == 0 ? y : y - lwPos,
                        h == 0 ? w : w + lw,
                        w == 0 ? h : h + lw
                );
            } else {
                // top
                appender.addRectangle(x - lwPos, y - lwPos, w + lw, lw);

                // left
                appender.addRectangle(x - lwPos, y + lwNeg, lw, h - lw);

                // right
                appender.addRectangle(x + w - lwPos, y + lwNeg, lw, h - lw);

                // bottom
                appender.addRectangle(x - lwPos, y + h - lwPos, w + lw, lw);
            }
        }

        // One fill call draws every strip of every rectangle.
        pGC.polyFillRectangle(pDraw, result.getIterator());
    }
}
