/*
 * Serves font data in local mode by calling the fetcher provided by AbstractFontDataManager
 * directly for every request, with no cache of its own.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.service.node.data.Data;
import com.meldavex.rx.service.node.data.DataFetcher;
import com.meldavex.security.util.Hex;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A font manager class for local mode.
 */
public class LocalFontDataManager extends AbstractFontDataManager {

    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static LocalFontDataManager create() {
        return new LocalFontDataManager();
    }

    private LocalFontDataManager() {
        super(logger);
    }

    @Override
    public Data get(byte[] dataHash) throws IOException {
        DataFetcher fetcher = getFontFileFetcher();
        // With no fetcher available, the request fails with an IOException naming the hash in hex
        // instead of returning null.
        if (fetcher == null) {
            throw new IOException("Unable to retrieve font data from the domain repository: "
                    + Hex.toHex(dataHash));
        }
        return fetcher.fetch(dataHash);
    }

    @Override
    public void cache(byte[] dataHash) {
        // No need to cache anything in local mode
    }
}
