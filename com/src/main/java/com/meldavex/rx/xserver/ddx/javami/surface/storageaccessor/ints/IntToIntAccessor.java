/*
 * Exposes an int array directly as storage with one int per unit, so offsets, capacity and raw
 * data all refer to the array itself.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.ints;

import com.meldavex.rx.xserver.ddx.javami.surface.UnitSize;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntToIntAccessor implements IStorageAccessor {
    protected final int[] ints;

    public IntToIntAccessor(int[] ints) {
        this.ints = ints;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Equality requires the same class and equal contents, so two accessors wrapping different
        // arrays with identical values compare equal.
        if (o == null || getClass() != o.getClass()) return false;

        IntToIntAccessor that = (IntToIntAccessor) o;

        return Arrays.equals(ints, that.ints);

    }

    @Override
    public int hashCode() {
        return ints != null ? Arrays.hashCode(ints) : 0;
    }

    @Override
    public int get(int offset) {
        return ints[offset];
    }

    @Override
    public void put(int offset, int val) {
        ints[offset] = val;
    }

    @Override
    public int capacity() {
        return ints.length;
    }

    @NotNull
    @Override
    public UnitSize getRawSize() {
        // The unit size is INTEGER here, unlike the byte-backed int accessors, which report BYTE
        // because their raw data is a byte array.
        return UnitSize.INTEGER;
    }

    @Override
    public Object getRawData() {
        return ints;
    }
}
