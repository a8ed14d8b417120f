/*
 * A cache that stores nothing: lookups always miss and put discards its argument, so DataManager
 * must fetch every time.
 */
package com.meldavex.rx.service.node.data;

import org.jetbrains.annotations.Nullable;

public class EmptyDataCache implements DataCache {

    @Override
    public boolean contains(byte[] hash) {
        return false;
    }

    @Override
    public @Nullable
    Data get(byte[] hash) {
        return null;
    }

    @Override
    public void put(Data data) {
    }
}
