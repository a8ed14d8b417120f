/*
 * Carries a mutable long offset, changed one step at a time by increment and decrement, together
 * with a fixed lastNonPseudoSequence; it has no synchronization, so one thread should own it.
 */
package com.meldavex.rx.replay.aversion2.playback;

public class RunningSequenceDelta {
    // running offset between trace sequence numbers and playback sequence numbers

    public final long lastNonPseudoSequence;
    private long delta;

    public RunningSequenceDelta(long lastNonPseudoSequence, long startingDelta) {
        this.lastNonPseudoSequence = lastNonPseudoSequence;
        delta = startingDelta;
    }

    public void increment() {
        delta++;
    }

    public void decrement() {
        delta--;
    }

    public long getDelta() {
        return delta;
    }
}
