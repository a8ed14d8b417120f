package com.meldavex.rx.bind.model.set;

import java.util.Collection;
import java.util.Set;

/**
 * A {@link Set} that is also an {@link ObservableSet}.
 *
 * @see MutableHashSet
 */
public interface MutableSet<Type> extends ObservableSet<Type>, Set<Type> {

    /**
     * Replaces the contents of this set with the given elements, firing a removed event for each element that is
     * not among them and an added event for each new one.
     */
    void set(Collection<? extends Type> elements);
}
