/*
 * Immutable holder of five int window IDs, named parent, previous and next sibling, and first and
 * last child, all fixed at construction.
 */
package com.meldavex.rx.xserver.managers;

public class TransientWindowIDs {
    public final int parent;
    public final int prevSib;
    public final int nextSib;
    public final int firstChild;
    public final int lastChild;

    public TransientWindowIDs(int parent, int prevSib, int nextSib, int firstChild, int lastChild) {
        this.parent  = parent;
        this.prevSib = prevSib;
        this.nextSib = nextSib;
        this.firstChild = firstChild;
        this.lastChild = lastChild;
    }
}
