/*
 * Fills with the nonzero winding rule. micomputeWAET walks the active edges in order, keeps a
 * running clockwise count, and links the edges where that count leaves or returns to zero into a
 * chain through nextWETE. For each scanline, emitWindingRuleEdges walks the active edges and that
 * chain side by side. It emits a span only from an opening winding edge to its partner, and steps
 * or retires every active edge. It returns true once any edge ends, since the chain is then stale.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Span;
import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindingActiveEdgeTable extends ActiveEdgeTable {

    @Nullable
    private EdgeTable.EdgeTableEntry firstWindingEdge = null;

    @Override
    boolean emitEdges(Drawable dst, GC pGC, Spans spans, int scanline) {
        return emitWindingRuleEdges(dst, pGC, spans, scanline);
    }

    public boolean emitWindingRuleEdges( @NotNull Drawable dst, GC pGC, Spans spans, final int y) {

        ListIterator<EdgeTable.EdgeTableEntry> aetli = edges.listIterator();
        boolean fixWAET = false;
        EdgeTable.EdgeTableEntry pAET = nextAET(aetli);
        EdgeTable.EdgeTableEntry pWETE = firstWindingEdge;

        while (pAET != null) {
            // The current edge opens a winding pair, so the span runs to its partner: x 5 to 12
            // gives a span at 5 of width 7.
            if (pWETE == pAET) {
                spans.append(
                        new Span(pAET.getBres().getX(), y, pAET.getNextWETE().getBres().getX() - pAET.getBres().getX()));
                // The buffer is flushed to the GC at 200 spans and then cleared.
                if(spans.getCount() == 200) {
                    pGC.fillSpans(dst, spans, true);
                    spans.dumpSpans();
                }
                pWETE = pWETE.getNextWETE();
                if( pWETE != null) {
                    // Edges lying inside the pair are still stepped or retired here, as every
                    // active edge must advance once per scanline. A chain edge missing from the
                    // list means the chain is corrupt.
                    while (pAET != pWETE) {
                        fixWAET = removeOrUpdateAET(pAET, y, aetli, fixWAET);
                        pAET = nextAET(aetli);
                        if (pAET == null) {
                            throw new IllegalStateException("Next WETE entry didn't match any AET entry");
                        }
                    }
                    // This moves to the next opening edge; the closing edge itself is stepped at
                    // the shared step below.
                    pWETE = pWETE.getNextWETE();
                } else {
                    throw new IllegalStateException("The next WETE entry should not be null at this point");
                }
            }
            fixWAET = removeOrUpdateAET(pAET, y, aetli, fixWAET);
            pAET = nextAET(aetli);
        }

        return fixWAET;
    }

    @Nullable
    private EdgeTable.EdgeTableEntry nextAET(ListIterator<EdgeTable.EdgeTableEntry> aetli) {
        return aetli.hasNext() ? aetli.next() : null;
    }

    private boolean removeOrUpdateAET(EdgeTable.EdgeTableEntry pAET, int y, ListIterator<EdgeTable.EdgeTableEntry> aetli, boolean fixWAET) {
        if (pAET.getYmax() == y) {
            aetli.remove();
            fixWAET = true; // the winding edge list must be recomputed
        } else {
            pAET.getBres().increment();
        }
        return fixWAET;
    }

    public void micomputeWAET() {
        EdgeTable.EdgeTableEntry pWETE = null;
        boolean inside = true;
        int isInside = 0;

        // Clockwise edges add one and the others subtract one. With flags cw, cw, ccw, ccw the
        // counts run 1, 2, 1, 0, so the first and fourth edges are linked as a pair.
        for(EdgeTable.EdgeTableEntry Ai : edges) {
            if (Ai.isClockwise() ) { isInside++; } else { isInside--; }
            if( (!inside && isInside == 0) ||  (inside && isInside != 0)) {
                if(pWETE != null) {
                    pWETE.setNextWETE(Ai);
                } else {
                    this.firstWindingEdge = Ai;
                }
                pWETE = Ai;
                inside = !inside;
            }
        }
        // This ends the chain so the walk above stops after the last closing edge.
        if(pWETE != null) {
            pWETE.setNextWETE(null);
        }
    }
}
