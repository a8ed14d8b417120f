package com.meldavex.rx.replay.aversion3.tracefile.data;

/**
 * Maintains the data for a range of atoms in a specific client instance's atom table.
 */
public class AtomRangeData {

    /**
     * Offsets of the packets this atom mapping covers; the factory refuses new atoms, so the
     * mapping cannot change.
     */
    public final long startingOffset;
    public final long endingOffset;

    /**
     * The read-only atom factory holding the atom name to atom ID mapping for this range.
     */
    public final TraceAtomFactory atomFactory;

    public AtomRangeData(
        long startingOffset, 
        long endingOffset, 
        TraceAtomFactory atomFactory
    ) {
        this.startingOffset = startingOffset;
        this.endingOffset = endingOffset;
        this.atomFactory = atomFactory;
    }
}
