package com.meldavex.rx.bind.model.buffer;

import com.meldavex.rx.bind.model.bean.Observable;

/**
 * An immutable read-only sequence of characters, which can be changed (as a "snapshot"), and supports StringBufferListeners.
 *
 */
public interface ObservableStringBuffer extends Observable {

    /**
     * Returns the length of this StringBuffer. This should match the length of {@link #toString}.
     *
     * @return This StringBuffer's length.
     */
    int length();

    /**
     * {@inheritDoc}
     */
    String toString();

    /**
     * Adds a StringBufferListener to this StringBuffer.
     *
     * @param listener the listener to add.
     */
    void addStringBufferListener(final StringBufferListener listener);

    /**
     * Removes a StringBufferListener from this StringBuffer.
     *
     * @param listener the listener to remove.
     */
    void removeStringBufferListener(final StringBufferListener listener);
}
