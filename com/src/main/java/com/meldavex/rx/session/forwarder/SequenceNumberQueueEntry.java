/*
 * The sequence number and opcodes are fixed at construction. The named values map grows through
 * put while the request is handled and is read back with get when the reply arrives. The map takes
 * part in equals and hashCode, so an entry's hash changes with every put. An entry should
 * therefore not be modified while it sits in a hash-based collection.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One synchronous request waiting in a {@link SequenceNumberQueue} for its reply: its sequence number, its
 * opcodes (so the reply can be decoded) and any request values the reply's codec needs again.
 */
public class SequenceNumberQueueEntry {

    public final long sequenceNumber;

    public final OpCode majorOpCode;

    /**
     * Null when the request has no minor opcode. toString then leaves out the slash part.
     */
    @Nullable public final Enum minorOpCode;

    /**
     * Request values saved by the request's codec for the reply's codec, by name.
     */
    @NotNull private final Map<String, Object> values = new HashMap<>();

    public SequenceNumberQueueEntry(long sequenceNumber, OpCode majorOpCode, @Nullable Enum minorOpCode) {
        this.sequenceNumber = sequenceNumber;
        this.majorOpCode = majorOpCode;
        this.minorOpCode = minorOpCode;
    }

    /**
     * A second put under the same name replaces the first value.
     */
    public void put(String name, Object value) {
        values.put(name, value);
    }

    @Nullable
    public Object get(String name) {
        // Returns null both for a name never stored and for a stored null, so the two cases cannot
        // be told apart here.
        return values.get(name);
    }

    @Override
    public String toString() {
        // For example, sequence number 42 with a minor opcode prints as "#42 ", then the major
        // opcode, a slash and the minor opcode.
        return "#" + sequenceNumber + " " + majorOpCode + (minorOpCode != null ? "/" + minorOpCode : "");
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SequenceNumberQueueEntry that = (SequenceNumberQueueEntry) o;
        return sequenceNumber == that.sequenceNumber && majorOpCode == that.majorOpCode
            && Objects.equals(minorOpCode, that.minorOpCode) && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sequenceNumber, majorOpCode, minorOpCode, values);
    }
}
