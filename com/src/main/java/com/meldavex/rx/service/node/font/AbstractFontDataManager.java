/*
 * Base for font data managers that holds a single FontDataFetcher, started by connect and dropped
 * by disconnect. Installing a different fetcher closes the previous one. A fetcher offered while
 * the object is not running is closed at once instead of kept.
 */
package com.meldavex.rx.service.node.font;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.service.state.StatefulObject;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for font data management.
 */
public abstract class AbstractFontDataManager extends StatefulObject implements FontDataManager {
    private FontDataFetcher fetcher;

    public AbstractFontDataManager(Logger logger) {
        super(logger);
    }

    public void connect(RepositorySessionFactoryForSubject factory) throws RXException {
        FontDataFetcher newFetcher = FontDataFetcher.start(factory);
        setFontFileFetcher(newFetcher);
    }

    public void disconnect() {
        setFontFileFetcher(null);
    }

    /**
     * This getter is synchronized with the setter, so callers see the latest installed fetcher.
     * The result may be null.
     */
    protected synchronized @Nullable FontDataFetcher getFontFileFetcher() {
        return fetcher;
    }

    private synchronized void setFontFileFetcher(@Nullable FontDataFetcher newFetcher) {
        // Passing the fetcher already held does nothing, so it is not closed.
        if (fetcher != newFetcher) {
            if (fetcher != null) {
                fetcher.close();
            }
            if (isRunning()) {
                fetcher = newFetcher;
            } else {
                // Not running, so close the new fetcher
                if (newFetcher != null) {
                    newFetcher.close();
                }
            }
        }
    }
}
