/*
 * Mutable text backed by a StringBuilder that reports each change to the inherited listeners only
 * after the builder has changed, so listeners reading length() or toString() see the new text.
 */
package com.meldavex.rx.bind.model.buffer;

/**
 * A {@link com.meldavex.rx.bind.model.buffer.MutableStringBuffer} implementation backed by a java.util.StringBuilder.
 * Supports {@link com.meldavex.rx.bind.model.buffer.StringBufferListener}s.
 *
 */
public class MutableArrayStringBuffer extends AbstractStringBuffer implements MutableStringBuffer {

    /**
     * {@inheritDoc}
     */
    public int length() {
        return builder.length();
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void insert(int offset, String value) {
        // If the offset is out of range the builder throws before fireInsert, so no event is sent.
        builder.insert(offset, value);
        fireInsert(offset, value);
    }

    /**
     * {@inheritDoc}
     */
    public void append(String value) {
        // An append is an insert at the current end, so appending "c" to "ab" fires inserted(2,
        // "c").
        insert(builder.length(), value);
    }

    /**
     * {@inheritDoc}
     */
    public void remove(int offset, int length) {
        // delete takes an exclusive end index, so offset 1 and length 2 on "abcd" removes "bc" and
        // leaves "ad".
        builder.delete(offset, offset + length);
        fireRemove(offset, length);
    }

    private final StringBuilder builder = new StringBuilder();

}
