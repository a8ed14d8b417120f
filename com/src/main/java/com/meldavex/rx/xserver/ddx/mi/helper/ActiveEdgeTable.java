/*
 * Keeps the edges that cross the current scanline in a list ordered by their current x, for
 * scanline polygon filling. miLoadAET merges edges that start on a scanline into that order. A
 * subclass's emitEdges turns the list into spans for one scanline and steps or drops each edge.
 * miInsertionSort then restores x order after stepping has moved edges past each other.
 */
package com.meldavex.rx.xserver.ddx.mi.helper;

import com.meldavex.rx.xserver.ddx.mi.spans.Spans;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public abstract class ActiveEdgeTable {


    /**
     * Number of spans a subclass collects before flushing them with fillSpans.
     */
    public static final int MAX_SPANS_TO_BUFFER = 200;

    @NotNull protected final List<EdgeTable.EdgeTableEntry> edges;

    public ActiveEdgeTable() {
        edges = new LinkedList<>();
    }

    ActiveEdgeTable(List<EdgeTable.EdgeTableEntry> testList) {
        edges = new LinkedList<>(testList);
    }

    /**
     * Each entry goes before the first edge whose x is greater or equal, so on a tie the new edge
     * goes ahead of the old one; if no such edge exists it is appended. Example: x values 2,5,9
     * plus a new edge at 5 give 2, new 5, old 5, 9.
     */
    public void miLoadAET(@NotNull List<EdgeTable.EdgeTableEntry> edgeTable) {
        for (EdgeTable.EdgeTableEntry entry : edgeTable) {
            EdgeTable.EdgeTableEntry edge = null;
            ListIterator<EdgeTable.EdgeTableEntry> li = edges.listIterator();
            while (li.hasNext()) {
                edge = li.next();
                if (edge.getBres().getX() >= entry.getBres().getX()) break;
            }
            // The loop can also end by running out of edges with the last one smaller, so the
            // comparison is repeated before inserting there.
            if (edge != null && edge.getBres().getX() >= entry.getBres().getX()) {
                li.previous();
                li.add(entry);
            } else {
                edges.add(entry);
            }
        }
    }

    abstract boolean emitEdges(Drawable dst, GC pGC, Spans spans, int scanline);

    /**
     * Returns true if any edge moved, which the winding fill uses to decide on a recompute.
     * Example: 1,4,3,6 removes 3, walks back past 4 to 1, and inserts after 1, giving 1,3,4,6.
     */
    public boolean miInsertionSort() {
        ListIterator<EdgeTable.EdgeTableEntry> li = edges.listIterator();
        int prevX = 0;
        boolean changed = false;
        if (li.hasNext()) {
            EdgeTable.EdgeTableEntry edgeTableEntry = li.next();
            prevX = edgeTableEntry.getBres().getX();
        }
        while (li.hasNext()) {
            EdgeTable.EdgeTableEntry edgeTableEntry = li.next();
            if (prevX > edgeTableEntry.getBres().getX()) {
                changed = true;

                li.remove();
                EdgeTable.EdgeTableEntry pETEChase = edgeTableEntry;
                while (li.hasPrevious()) {
                    pETEChase = li.previous();
                    if (pETEChase.getBres().getX() <= edgeTableEntry.getBres().getX()) break;
                }
                // If the backward walk reached the front without finding a smaller-or-equal edge,
                // the edge goes first; otherwise it goes just after the edge where the walk
                // stopped.
                if (li.hasPrevious() || pETEChase.getBres().getX() <= edgeTableEntry.getBres().getX()) {
                    li.next();
                    li.add(edgeTableEntry);
                } else {
                    li.add(edgeTableEntry);
                }
            }
            // After a move the cursor sits just after the moved edge, so the edges it jumped over
            // are scanned again; they are already in order and stay put.
            prevX = edgeTableEntry.getBres().getX();
        }
        return changed;
    }
}
