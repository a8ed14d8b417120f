package com.meldavex.rx.service.node.data;

import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Interface for data files that can be handled by the DataManager.
 */
public interface Data {
    /**
     * The hash bytes identify the file in caches and fetches.
     */
    public byte[] getHash();
    public @NotNull
    InputStream getInputStream() throws IOException;
}
