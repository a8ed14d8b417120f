package com.meldavex.ssh.client;

/**
 * <code>ChannelReader</code> is used to handle reads for a NIO channel. The active NioManager calls it when the channel is ready for
 * a read operation.
 */
public interface ChannelReader {
    /**
     * Called when the channel is ready for a read operation
     */
    void onReadable();
}
