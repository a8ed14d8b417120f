package com.meldavex.rx.bind.model.buffer;

import com.meldavex.rx.bind.model.WeakListener;

/**
 * A wrapper on a {@link com.meldavex.rx.bind.model.buffer.StringBufferListener}, which forwards events only if it
 * hasn't been garbage-collected.
 *
 */
public class WeakStringBufferListener extends WeakListener<StringBufferListener> implements StringBufferListener {

    /**
     * Creates a WeakStringBufferListener and attaches to the given StringBuffer.
     *
     * @param buffer   the buffer to listen to.
     * @param listener the listener to listen to the buffer.
     * @return a wrapper of the listener that will go away if no one references the listener.
     */
    public static WeakStringBufferListener add(final ObservableStringBuffer buffer, final StringBufferListener listener) {
        // The constructor registers the wrapper on the buffer. Callers must keep a strong
        // reference to listener themselves, because the wrapper only forwards while get() returns
        // it.
        return new WeakStringBufferListener(buffer, listener);
    }

    private final ObservableStringBuffer buffer;

    private WeakStringBufferListener(final ObservableStringBuffer buffer, final StringBufferListener listener) {
        super(listener);
        this.buffer = buffer;
        // Registration comes last because registerImpl needs the buffer field to be set.
        register();
    }

    /**
     * {@inheritDoc}
     */
    public void inserted(final int offset, final String value) {
        // Once the wrapped listener is gone, the wrapper removes itself on the next event instead
        // of forwarding it. For buffers built on AbstractStringBuffer, removing a listener during
        // firing is allowed by the copy-on-write list.
        final StringBufferListener listener = get();
        if (listener != null) {
            listener.inserted(offset, value);
        } else {
            unregister();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removed(final int offset, final int length) {
        final StringBufferListener listener = get();
        if (listener != null) {
            listener.removed(offset, length);
        } else {
            unregister();
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void registerImpl() {
        buffer.addStringBufferListener(this);
    }

    /**
     * {@inheritDoc}
     */
    protected void unregisterImpl() {
        buffer.removeStringBufferListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return StringBufferListener.class.getSimpleName() + " on " + buffer;
    }
}
