package com.meldavex.rx.service.node.data;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for caches of data files
 */
public interface DataCache {
    public boolean contains(byte[] hash);

    /**
     * Returns null when no usable data is held for the hash.
     */
    public @Nullable
    Data get(byte[] hash);

    public void put(Data data);
}
