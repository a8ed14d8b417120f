/*
 * Accepts every value that is not in the given set. Equality and hash code depend only on the set,
 * so two filters built over equal sets compare equal.
 */
package com.meldavex.rx.bind.model;

import java.util.Set;

public class ExcludeFilter<Type> implements Filter<Type> {

    private final Set<Type> values;

    public ExcludeFilter(Set<Type> values) {
        // The set is stored, not copied, so later changes to it change which values pass.
        this.values = values;
    }

    public boolean accept(Type value) {
        return !values.contains(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExcludeFilter that = (ExcludeFilter) o;

        return values != null ? values.equals(that.values) : that.values == null;

    }

    @Override
    public int hashCode() {
        return values != null ? values.hashCode() : 0;
    }
}
