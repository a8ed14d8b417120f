package com.meldavex.rx.bind.model.buffer.indirect;

import com.meldavex.rx.bind.model.buffer.AbstractStringBuffer;
import com.meldavex.rx.bind.model.buffer.MutableStringBuffer;

/**
 * An empty sequence of characters. It is probably not useful to add a StringBufferListener to this StringBuffer, since it will never fire
 * change events.
 *
 */
class EmptyStringBuffer extends AbstractStringBuffer implements MutableStringBuffer {

    /**
     * One shared instance, which IndirectObservableStringBuffer uses whenever its holder contains
     * null.
     */
    private static final EmptyStringBuffer instance = new EmptyStringBuffer();

    /**
     * Returns a EmptyStringBuffer, which is unique for this class.
     *
     * @return the singleton instance of this class.
     */
    public static EmptyStringBuffer getInstance() {
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    public int length() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public void insert(final int offset, final String value) {
        // All mutators throw, so length() stays 0 and listeners on the shared instance never get
        // an event.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public void append(final String value) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public void remove(final int offset, final int length) {
        throw new UnsupportedOperationException();
    }
}
