package com.meldavex.ssh.client;

/**
 * Handler interface for output channel events.
 */
public interface ChannelWriter {

    /**
     * Called when the channel is ready to be written to.
     */
    void onWritable();
}
