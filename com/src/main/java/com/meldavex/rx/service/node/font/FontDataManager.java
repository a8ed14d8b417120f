package com.meldavex.rx.service.node.font;

import com.meldavex.rx.service.node.data.Data;

import java.io.IOException;

/**
 * Provides font data.
 */
public interface FontDataManager {

    /**
     * Gets the font data associated with the {@code dataHash}.
     *
     * @param dataHash The font data hash.
     * @return The font data.
     * @throws IOException if there is a problem loading the font data.
     */
    Data get(byte[] dataHash) throws IOException;

    /**
     * Caches selected font data.
     */
    void cache(byte[] dataHash);
}
