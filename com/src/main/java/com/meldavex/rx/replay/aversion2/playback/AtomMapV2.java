/*
 * Thread-safe wrapper around a ResourceMapV2 named "atom"; both methods lock this object.
 */
package com.meldavex.rx.replay.aversion2.playback;

/**
 * Maps trace atom IDs to the IDs the playback server gave the same atom names. An atom that was
 * never mapped, such as None or a predefined atom, keeps its trace ID, since those are the same on
 * every server.
 */
public class AtomMapV2 {
    private final ResourceMapV2 atomMap = new ResourceMapV2("atom");

    public synchronized void map(int traceAtomID, int serverAtomID) {
        atomMap.map(traceAtomID, serverAtomID);
    }

    public synchronized int translate(int traceAtomID) {
        final Integer result = atomMap.translate(traceAtomID);
        // An unmapped ID comes back unchanged: after map(300, 412), translate(300) gives 412 and
        // translate(1) gives 1.
        return result == null ? traceAtomID : result;
    }
}
