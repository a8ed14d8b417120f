/*
 * Immutable record that pairs a request's sequence number with its major opcode and optional minor
 * opcode, so that a reply can be matched to the request that produced it. Equality compares the
 * two opcodes by reference and the sequence number by value.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

import org.jetbrains.annotations.Nullable;

final class FSSequenceQueueEntry {
    public final long sequenceNumber;
    public final FSOpCode majorOpCode;
    public final Enum minorOpCode;


    FSSequenceQueueEntry(long sequenceNumber, FSOpCode majorOpCode, Enum minorOpCode) {
        this.sequenceNumber = sequenceNumber;
        this.majorOpCode = majorOpCode;
        this.minorOpCode = minorOpCode;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FSSequenceQueueEntry that = (FSSequenceQueueEntry) o;

        return (this.minorOpCode == that.minorOpCode && this.sequenceNumber == that.sequenceNumber
                && this.majorOpCode == that.majorOpCode);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit sequence number into 32 bits by XORing its high and low halves; for
        // example, 5 hashes to 5 before the opcodes are mixed in.
        int result = (int) (sequenceNumber ^ (sequenceNumber >>> 32));
        result = 31 * result + (majorOpCode != null ? majorOpCode.hashCode() : 0);
        result = 31 * result + (minorOpCode != null ? minorOpCode.hashCode() : 0);
        return result;
    }
}
