/*
 * Error for an object that does not exist, identified by a CategorizedId. equals and hashCode use
 * the whole id. getParameters hands out only its toString text, so readers of the parameters get a
 * string rather than the id object.
 */
package com.meldavex.rx.messages.domain;

import com.meldavex.rx.identifiable.CategorizedId;
import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public class ObjectDoesNotExistError extends RXError {

    @NotNull
    private static final String KEY = "ERROR_ObjectDoesNotExist";

    @NotNull
    private final CategorizedId categorizedId;

    public ObjectDoesNotExistError(@NotNull CategorizedId categorizedId) {
        this.categorizedId = categorizedId;
    }

    @Override
    protected String getResourceKey() {
        return KEY;
    }

    @Override
    protected Object[] getParameters() {
        // The id is turned into text here, so any change to CategorizedId's toString changes what
        // this parameter shows.
        return new Object[] { categorizedId.toString() };
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ObjectDoesNotExistError that = (ObjectDoesNotExistError)o;

        return categorizedId.equals(that.categorizedId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + categorizedId.hashCode();
        return result;
    }
}
