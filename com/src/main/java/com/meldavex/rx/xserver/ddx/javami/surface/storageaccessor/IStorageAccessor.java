/*
 * Uniform int-indexed read and write access to pixel storage, reporting its unit count, raw array
 * and raw unit size.
 */
package com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor;

import com.meldavex.rx.xserver.ddx.javami.surface.UnitSize;

import org.jetbrains.annotations.NotNull;

public interface IStorageAccessor {
    int get(int offset);
    void put(int offset, int val);
    int capacity();
    @NotNull UnitSize getRawSize();
    Object getRawData();
}
