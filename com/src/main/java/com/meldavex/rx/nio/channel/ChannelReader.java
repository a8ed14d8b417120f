package com.meldavex.rx.nio.channel;

/**
 * Callback for a readable channel.
 */
public interface ChannelReader {

    /**
     * Called when a read operation would succeed.
     */
    void onReadable();
}
