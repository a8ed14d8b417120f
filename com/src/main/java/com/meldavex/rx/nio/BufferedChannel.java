/*
 * Contract for a buffered client channel: listeners registered as asynchronous or synchronous, a
 * close that can wait for the flush, a closed check and access to the executor.
 */
package com.meldavex.rx.nio;

import com.meldavex.rx.nio.executor.NioExecutor;

public interface BufferedChannel {
    void addAsynchronousListener(ClientListener listener);
    void removeAsynchronousListener(ClientListener listener);

    void addSynchronousListener(ClientListener listener);
    void removeSynchronousListener(ClientListener listener);

    boolean isClosed();
    void close(boolean waitForFlush);
    NioExecutor getExecutor();
}
