/*
 * Static helper with a private constructor; it closes any Closeable and swallows only IOException.
 */
package com.meldavex.rx.nio;

import java.io.Closeable;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Closes channels, selectors and streams where a failure to close is of no further interest. Null is skipped.
 */
public final class NioCloser {
    private static final Logger logger = LogManager.getLogger();

    private NioCloser() {}

    public static void close(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is caught, so a RuntimeException thrown by close still reaches
                // the caller.
                closeable.close();
            } catch (IOException e) {
                // The failure is logged at debug level with its stack trace, together with the
                // closeable's toString.
                logger.debug("Ignoring failure closing " + closeable, e);
            }
        }
    }
}
