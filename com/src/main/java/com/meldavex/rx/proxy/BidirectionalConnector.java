/*
 * Joins two channels by running one one-way connector in each direction, and both share a single
 * buffer pool. Each one-way connector reports its own closure to an inner listener. Only when both
 * directions have closed does the pair close itself and notify its listeners. close() can also be
 * called directly to shut both directions at once, and repeated calls do nothing.
 */
package com.meldavex.rx.proxy;

import com.meldavex.rx.nio.buffer.ByteBufferPool;
import com.meldavex.rx.nio.channel.NioChannel;

/**
 * Represents connections between two NioChannels that transmit data.
 */
public class BidirectionalConnector {
    private final UnidirectionalConnector connector1;
    private final UnidirectionalConnector connector2;
    private final ConnectorEvents events = new ConnectorEvents();
    private final MyConnectionListener connectorListener = new MyConnectionListener();
    private boolean closed;

    public BidirectionalConnector(ByteBufferPool pool, NioChannel channel1, NioChannel channel2) {
        connector1 = new UnidirectionalConnector(pool, channel1, channel2);
        connector1.addListener(connectorListener);

        connector2 = new UnidirectionalConnector(pool, channel2, channel1);
        connector2.addListener(connectorListener);
    }

    public synchronized void addListener(ConnectorListener listener) {
        events.addListener(listener);
    }
    
    public synchronized void removeListener(ConnectorListener listener) {
        events.removeListener(listener);
    }

    /**
     * Starts the connection exchanging data between the two channels.
     */
    public synchronized void start() {
        connector1.start();
        connector2.start();
    }

    /**
     * Close the connection to both endpoints.  If the connection is already closed then this is a no-op.
     */
    public void close() {
        // The flag is tested and set under the lock, but the connectors are closed and listeners
        // fired after the lock is released, so callbacks never run while this object's lock is
        // held.
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Closing each direction fires MyConnectionListener again, and the closed flag makes those
        // nested close() calls return at once.
        connector1.close();
        connector2.close();
        events.fireClosed();
    }
    
    private class MyConnectionListener implements ConnectorListener {
        @Override
        public void closed() {
            // A half-closed pair stays open so the other direction can finish; e.g. EOF on
            // channel1 closes connector1 only, and the pair closes once connector2 also ends.
            if (connector1.isClosed() && connector2.isClosed()) {
                close();
            }
        }
    }
}
