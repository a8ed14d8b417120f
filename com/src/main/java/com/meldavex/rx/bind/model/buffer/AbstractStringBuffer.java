/*
 * Holds the listeners of an observable string buffer and lets subclasses notify them. A subclass
 * changes its text first, then calls fireInsert or fireRemove, which pass the same arguments to
 * every registered listener in the order they were added.
 */
package com.meldavex.rx.bind.model.buffer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link com.meldavex.rx.bind.model.buffer.ObservableStringBuffer}, which keeps a list of
 * {@link com.meldavex.rx.bind.model.buffer.StringBufferListener}s and fires events from protected fire methods.
 *
 */
public abstract class AbstractStringBuffer implements ObservableStringBuffer {

    /**
     * {@inheritDoc}
     */
    public final void addStringBufferListener(final StringBufferListener listener) {
        listenerList.add(listener);
    }

    /**
     * {@inheritDoc}
     */
    public final void removeStringBufferListener(final StringBufferListener listener) {
        listenerList.remove(listener);
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners while an event is being fired,
     * for example a weak wrapper unregistering itself, without a ConcurrentModificationException.
     * Duplicates are kept, so a listener added twice gets every event twice.
     */
    private final List<StringBufferListener> listenerList = new CopyOnWriteArrayList<StringBufferListener>();

    protected void fireInsert(int offset, String value) {
        for (StringBufferListener listener : listenerList) {
            listener.inserted(offset, value);
        }
    }

    protected void fireRemove(int offset, int length) {
        for (StringBufferListener listener : listenerList) {
            listener.removed(offset, length);
        }
    }

}
