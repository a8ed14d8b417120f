package com.meldavex.rx.nio.channel;

/**
 * Callback for a writable channel.
 */
public interface ChannelWriter {

    /**
     * Called when a write operation would succeed.
     */
    void onWritable();
}
