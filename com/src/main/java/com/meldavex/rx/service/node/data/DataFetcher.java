package com.meldavex.rx.service.node.data;

import java.io.IOException;

/**
 * Interface used to fetch data files from a remote system when not found in the cache.
 */
public interface DataFetcher {
    /**
     * May return null; DataManager then caches nothing and returns null.
     */
    public Data fetch(byte[] hash) throws IOException;
}
