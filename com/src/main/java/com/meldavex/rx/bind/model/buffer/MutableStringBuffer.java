package com.meldavex.rx.bind.model.buffer;

/**
 * A {@link com.meldavex.rx.bind.model.buffer.ObservableStringBuffer}, which has methods to modify the text.
 *
 */
public interface MutableStringBuffer extends ObservableStringBuffer {

    /**
     * Inserts the given text into the given position.
     *
     * @param offset the offset into this string buffer as it was before the insertion.
     * @param value  the non-null text to insert.
     */
    void insert(final int offset, final String value);

    /**
     * Appends a value to the end of this StringBuffer.
     *
     * @param value the non-null value to append.
     */
    void append(final String value);

    /**
     * Removes a portion of the text.
     *
     * @param offset the position to remove, as an offset into this StringBuffer before the removal.
     * @param length the number of characters to remove.
     */
    void remove(final int offset, final int length);

}
