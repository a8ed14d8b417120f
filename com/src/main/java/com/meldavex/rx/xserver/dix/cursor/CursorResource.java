/*
 * Wraps a cursor as a resource object whose cursor can be swapped after creation. Equality and
 * hashing come entirely from the held cursor, so two resources holding equal cursors compare
 * equal.
 */
package com.meldavex.rx.xserver.dix.cursor;

import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class CursorResource implements IResourceObject, Serializable {


    @NotNull
    private ICursor cursor;

    public CursorResource(@NotNull ICursor cursor) {
        this.cursor = cursor;
    }

    @NotNull
    public ICursor getCursor() {
        return cursor;
    }

    /**
     * Swapping the cursor also changes equals and hashCode, because both depend on it alone.
     */
    public void setCursor(@NotNull ICursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CursorResource that = (CursorResource) o;

        return cursor.equals(that.cursor);
    }


    @Override
    public int hashCode() {
        return cursor.hashCode();
    }
}
