/*
 * Chooses a description for one coordinate sequence. It tries a constant step, then two
 * alternating steps after a run of repeats, then the full list of steps, and returns the first
 * that fits. Each test rewinds the shared iterator before reading.
 */
package com.meldavex.rx.compressor.jdxpc.macro;

public class ValuePatternFactory {

    public ValuePattern generateOptimalValuePattern(SegmentValueIterator iterator) {
        ValuePattern result;

        result = isConstantDeltaValuePattern(iterator);
        if (result != null) {
            return result;
        }

        result = isAlternatingDeltaValuePattern(iterator);
        if (result != null) {
            return result;
        }

        result = isFixedDeltaValuePattern(iterator);

        return result;
    }

    /**
     * Needs at least two values; 3,5,7,9 gives delta 2. Any two-value sequence fits here.
     */
    private ValuePattern isConstantDeltaValuePattern(SegmentValueIterator iterator) {
        iterator.rewind();

        if (!iterator.hasNext()) return null;
        int first = iterator.next();

        if (!iterator.hasNext()) return null;
        int next = iterator.next();
        int delta = next - first;

        while (iterator.hasNext()) {
            int nextValue = iterator.next();
            if (nextValue - next != delta) {
                return null;
            }
            next = nextValue;
        }

        return new ConstantDeltaValuePattern(delta);
    }

    /**
     * same counts the repeats of the first value, and skipping that many lands on the last value
     * of the run. For 5,5,5,8,10,13,15, same is 2 and the deltas are 3 and 2, checked in turn,
     * giving ([3,2], 2). At least same plus three values are needed.
     */
    private ValuePattern isAlternatingDeltaValuePattern(SegmentValueIterator iterator) {
        iterator.rewind();

        int value = iterator.next();
        int same = 0;
        while (iterator.hasNext() && iterator.next() == value) ++same;

        iterator.rewind();
        for (int i = 0; i < same; ++i) iterator.next();

        int[] deltas = new int[2];

        if (!iterator.hasNext()) return null;
        int first = iterator.next();

        if (!iterator.hasNext()) return null;
        int second = iterator.next();
        deltas[0] = second - first;

        if (!iterator.hasNext()) return null;
        value = iterator.next();
        deltas[1] = value - second;

        int index = 0;
        while (iterator.hasNext()) {
            int nextValue = iterator.next();
            if (nextValue - value != deltas[index]) {
                return null;
            }
            value = nextValue;

            ++index;
            if (index >= deltas.length) {
                index = 0;
            }
        }

        return new AlternatingDeltaValuePattern(deltas, same);
    }

    /**
     * Stores every consecutive difference, size-1 of them. For 1,4,2,9, which fails both earlier
     * tests, it gives [3,-2,7]. One value gives an empty array; none gives null.
     */
    private ValuePattern isFixedDeltaValuePattern(SegmentValueIterator iterator) {
        iterator.rewind();

        if (!iterator.hasNext()) return null;
        int[] deltas = new int[iterator.size() - 1];

        int value = iterator.next();
        int index = 0;
        while (iterator.hasNext()) {
            int nextValue = iterator.next();
            deltas[index++] = nextValue - value;
            value = nextValue;
        }

        return new FixedDeltaValuePattern(deltas);
    }
}
