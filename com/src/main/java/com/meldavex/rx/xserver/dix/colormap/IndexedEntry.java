/*
 * Holds a pixel and its XRGB color in final fields, with equality and hashing both defined on
 * these two values.
 */
package com.meldavex.rx.xserver.dix.colormap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An indexed colormap entry: a pixel and its color.
 */
public class IndexedEntry {
    public final int pixel;
    @NotNull
    public final XRGB color;

    public IndexedEntry(int pixel, @NotNull XRGB color) {
        this.pixel = pixel;
        this.color = color;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // IndexedEntry.
        if (o == null || getClass() != o.getClass()) return false;

        IndexedEntry that = (IndexedEntry) o;

        return pixel == that.pixel && color.equals(that.color);
    }

    @Override
    public int hashCode() {
        // Computes 31 * pixel + color.hashCode(), consistent with equals; pixel 2 gives 62 plus
        // the color's hash.
        int result = pixel;
        result = 31 * result + color.hashCode();
        return result;
    }
}
