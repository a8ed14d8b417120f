/*
 * Extends HashSet so that every path that changes its contents fires one event per element. add
 * and remove fire only when HashSet reports a change, the wrapping iterator fires on its remove,
 * and clear and set are built on those paths. Equality and hash code stay HashSet's, based on the
 * elements alone.
 */
package com.meldavex.rx.bind.model.set;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link HashSet} that is also a {@link MutableSet}: every element added or removed, through the set or its
 * iterator, fires an event.
 */
public class MutableHashSet<Type> extends HashSet<Type> implements MutableSet<Type> {

    /**
     * Left out of equality, so two sets with the same elements are equal whatever is observing them.
     */
    @OmitFromEqualsAndHashCode
    private final SetListeners<Type> listeners = new SetListeners<Type>();

    @OmitFromEqualsAndHashCode
    @Nullable
    private final String debugName;

    public MutableHashSet(@Nullable String debugName) {
        // Only store debugName if assertions are enabled for this class.
        this.debugName = MutableHashSet.class.desiredAssertionStatus() ? debugName : null;
    }

    public final void addSetListener(SetListener<? super Type> listener) {
        listeners.addSetListener(listener);
    }

    public final void removeSetListener(SetListener<? super Type> listener) {
        listeners.removeSetListener(listener);
    }

    @Override
    public boolean add(Type value) {
        // Fires after the change and only for a new element, so adding a duplicate is silent.
        boolean added = super.add(value);
        if (added) {
            listeners.fireAdded(value);
        }
        return added;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object value) {
        boolean removed = super.remove(value);
        if (removed) {
            // The cast is unchecked; the value was just found and removed among this set's
            // elements.
            listeners.fireRemoved((Type) value);
        }
        return removed;
    }

    /**
     * HashSet's removeAll and retainAll may go through the iterator, so its remove fires too.
     */
    @Override
    public Iterator<Type> iterator() {
        final Iterator<Type> iterator = super.iterator();
        return new Iterator<Type>() {
            // Remembers the element from the latest next so that remove can name it in the event.
            private Type last;

            public boolean hasNext() {
                return iterator.hasNext();
            }

            public Type next() {
                return last = iterator.next();
            }

            public void remove() {
                // Removed first so listeners see the set without it. If this throws, e.g. remove
                // before next, no event fires.
                iterator.remove();
                listeners.fireRemoved(last);
            }
        };
    }

    /**
     * HashSet's own clear would drop the elements without an event.
     */
    @Override
    public void clear() {
        for (Iterator<Type> iterator = iterator(); iterator.hasNext(); ) {
            iterator.next();
            iterator.remove();
        }
    }

    public void set(Collection<? extends Type> elements) {
        // Example: {a, b} set to [b, c] fires removed(a), then added(c), and b stays silent.
        // retainAll runs against a copy of the argument.
        retainAll(new ArrayList<Type>(elements));
        addAll(elements);
    }

    @Override
    public String toString() {
        // e.g. "items[a, b]" when a debug name was kept.
        return debugName != null ? debugName + super.toString() : super.toString();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
