/*
 * Lazily opens and caches one font server connection for a fixed address, allowing at most one
 * connection attempt per minute. getClient(true) connects when no client is cached and the
 * interval has passed, while getClient(false) only returns what is cached. A listener registered
 * on each new client clears the cache when that connection closes, so a later getClient(true) can
 * reconnect. The cached client and the attempt timestamp are guarded by this object's monitor,
 * which getClient and the listener share.
 */
package com.meldavex.rx.xserver.dix.font.fpe.fserver;

import com.meldavex.rx.fsprotocol.nio.FontServerClient;
import com.meldavex.rx.fsprotocol.nio.FontServerClientFactory;
import com.meldavex.rx.fsprotocol.nio.FontServerClientListener;
import com.meldavex.rx.fsprotocol.nio.Resolution;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.Time;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

class FontServerClientManager {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Minimum gap between connection attempts. The test below is strict, so an attempt exactly
     * 60000 ms after the last one is still skipped.
     */
    private static final long RECONNECT_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);
    private final InetSocketAddress address;
    /** Time of the last connection attempt */
    private long lastConnectAttempt = 0;
    @Nullable
    private FontServerClient client;

    FontServerClientManager(final InetSocketAddress address) {
        this.address = address;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Nullable
    public synchronized FontServerClient getClient(final boolean create) {
        if (this.client == null && create) {
            final long currentTime = Time.milliTime();
            final long elapsedTimeMS = currentTime - this.lastConnectAttempt;
            if (elapsedTimeMS > RECONNECT_INTERVAL_MS) {
                // Stamped before connecting, so a failed attempt also starts the one-minute wait.
                this.lastConnectAttempt = currentTime;
                try {
                    logger.debug("Connecting to font server {}", address);
                    this.client = FontServerClientFactory.getInstance().connect(address);
                    assert this.client != null;
                    // Without this listener a closed client would stay cached and never be
                    // replaced.
                    this.client.addListener(new CloseListener());
                    logger.debug("Connected to font server {}", address);
                    this.client.setResolutions(Resolution.getDefaultResolutions());
                } catch (final RXException e) {
                    final RXError error = e.getError();
                    // The full stack trace is logged only when trace logging is on or the error is
                    // flagged as always logged; otherwise only the message is logged.
                    if (logger.isTraceEnabled() || error.isAlwaysLogged()) {
                        logger.warn("Failed to connect to font server " + address, e);
                    } else {
                        logger.warn("Failed to connect to font server " + address + ": " + e.getMessage());
                    }
                }
            } else {
                logger.debug("Skipping connection to font server {} since the last attempt was {} ms ago", address, elapsedTimeMS);
            }
        }
        // Null when nothing is cached and create is false, when the attempt was skipped, or when
        // connecting threw.
        return this.client;
    }

    private class CloseListener implements FontServerClientListener {
        @Override
        public void closed() {
            // Locks the same monitor as the synchronized getClient, so clearing the field cannot
            // interleave with a connect in progress.
            synchronized (FontServerClientManager.this) {
                FontServerClientManager.this.client = null;
            }
        }
    }
}
