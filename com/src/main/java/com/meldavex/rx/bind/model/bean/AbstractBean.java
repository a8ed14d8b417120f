/*
 * Adds firePropertyChange overloads that compare primitive values before boxing them and fire only
 * on a real change. It also adds a variant keyed by Property and a null-safe equality helper that
 * compares Observable instances by identity.
 */
package com.meldavex.rx.bind.model.bean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractBean extends AbstractObjectBean {


    public void firePropertyChange(@NotNull Property property, @Nullable Object oldValue, @Nullable Object newValue) {
        // Resolves to the Object overload, which fires only when old and new are different
        // references, so boxed values are compared by identity.
        firePropertyChange(property.getName(), oldValue, newValue);
    }

    protected final void firePropertyChange(@NotNull String propertyName, boolean oldValue, boolean newValue) {
        // Comparing the primitives here matters: once boxed, the Object overload would compare
        // references instead of values.
        if (oldValue != newValue) {
            firePropertyUnchecked(propertyName,
                    oldValue,
                    newValue);
        }
    }

    protected final void firePropertyChange(@NotNull String propertyName, double oldValue, double newValue) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, so NaN to NaN
        // does not fire but 0.0 to -0.0 does.
        if (Double.compare(oldValue, newValue) != 0) {
            firePropertyUnchecked(propertyName,
                    oldValue,
                    newValue);
        }
    }

    protected final void firePropertyChange(@NotNull String propertyName, float oldValue, float newValue) {
        // Float.compare gives the same NaN and signed-zero behaviour as the double overload.
        if (Float.compare(oldValue, newValue) != 0) {
            firePropertyUnchecked(propertyName,
                    oldValue,
                    newValue);
        }
    }



    protected final void firePropertyChange(@NotNull String propertyName, int oldValue, int newValue) {
        if (oldValue != newValue) {
            firePropertyUnchecked(propertyName,
                    oldValue,
                    newValue);
        }
    }


    protected final void firePropertyChange(@NotNull String propertyName, long oldValue, long newValue) {
        if (oldValue != newValue) {
            firePropertyUnchecked(propertyName,
                    oldValue,
                    newValue);
        }
    }

    public static boolean equals(@Nullable Object o1, @Nullable Object o2) {

        // Only o1 is checked: if it is Observable, only the same instance matches, even if
        // equals() would say otherwise.
        if (o1 instanceof Observable) {
            // Special case for observables, they are only equal if they have identity equality.
            return o1 == o2;
        } else {
            // Two nulls are equal, a single null is not, and any other pair is decided by
            // o1.equals(o2).
            if ((o1 != null && o2 != null && o1.equals(o2)) || (o1 == null && o2 == null)) {
                return true;
            } else {
                return false;
            }
        }
    }


}
