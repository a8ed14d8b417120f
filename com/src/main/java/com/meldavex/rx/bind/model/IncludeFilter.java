/*
 * Accepts only values contained in the given set, so an empty set rejects everything. Equality and
 * hash code depend only on the set, which is stored by reference rather than copied.
 */
package com.meldavex.rx.bind.model;

import java.util.Set;

public class IncludeFilter<Type> implements Filter<Type> {

    private final Set<Type> types;

    public IncludeFilter(Set<Type> types) {
        this.types = types;
    }

    public boolean accept(Type input) {
        return types.contains(input);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IncludeFilter that = (IncludeFilter) o;

        return types != null ? types.equals(that.types) : that.types == null;

    }

    @Override
    public int hashCode() {
        return types != null ? types.hashCode() : 0;
    }
}
