/*
 * Callbacks through which BufferedChannelData reaches its owner: reading, flushing, shutting
 * output down, closing, the hooks after each shutdown, and event firing in async and sync forms.
 */
package com.meldavex.rx.nio;

interface BufferedChannelDataAccessor {
    void read();
    void postRead();
    void afterInputShutdown();
    void fireInputShutdownAsync();
    void fireInputShutdownSync();
    void flush();
    void shutdownOutput(boolean force);
    void afterOutputShutdown();
    void fireOutputShutdownAsync();
    void fireOutputShutdownSync();
    void close(Throwable problem);
    void closed();
    void fireClosedAsync();
    void fireClosedSync();
}
