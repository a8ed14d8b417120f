/*
 * Produces even-odd fill spans by walking the ordered edges in pairs and filling from each pair's
 * left edge to its right one. It then drops edges that end on this scanline and steps the rest to
 * the next one.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public class EvenOddActiveEdgeTable extends ActiveEdgeTable {

    public EvenOddActiveEdgeTable() {}

    EvenOddActiveEdgeTable(List<EdgeTable.EdgeTableEntry> testList) {
        super(testList);
    }

    @Override
    boolean emitEdges(@NotNull Drawable dst, @NotNull GC pGC, Spans spans, int scanline) {
        emitEvenOddEdges(dst, pGC, spans, scanline);
        return false;
    }

    public void emitEvenOddEdges(Drawable dst, @NotNull GC pGC, Spans spans, int y) {
        ListIterator<EdgeTable.EdgeTableEntry> liNext = edges.listIterator();
        EdgeTable.EdgeTableEntry pAET = liNext.hasNext() ? liNext.next() : null;
        for (;pAET != null;) {
            EdgeTable.EdgeTableEntry nextAET = liNext.hasNext() ? liNext.next() : null;
            // With an odd edge count the last edge is left unpaired, unstepped and not removed.
            if (nextAET == null) break;
            // Width is the x difference, so a span starts at the left edge and stops one pixel
            // short of the right one. Example: edges at 3 and 7 give width 4, covering 3 to 6.
            spans.append(new Span(pAET.getBres().getX(), y, nextAET.getBres().getX() - pAET.getBres().getX()));
            // The buffer is drawn and emptied each time it reaches MAX_SPANS_TO_BUFFER; fewer
            // spans stay in spans for the caller.
            if (spans.getCount() == MAX_SPANS_TO_BUFFER) {
                pGC.fillSpans(dst, spans, true);
                spans.dumpSpans();
            }
            if (pAET.getYmax() == y) {
                // The cursor is past nextAET. Two previous calls return to pAET so it can be
                // removed, then next moves back past nextAET, leaving the same position as the
                // other branch.
                liNext.previous();
                liNext.previous();
                liNext.remove();
                liNext.next();
            } else {
                pAET.getBres().increment();
            }
            if (nextAET.getYmax() == y) {
                liNext.previous();
                liNext.remove();
            } else {
                nextAET.getBres().increment();
            }
            pAET = liNext.hasNext() ? liNext.next() : null;
        }
    }
}
