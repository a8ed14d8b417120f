package com.meldavex.ssh.client;

import java.nio.channels.SelectionKey;

/**
 * <code>NioHandler</code> keeps track of the even handler associated with specific NIO channels. It will execute the appropriate handler when an NIO event occurs
 *
 */
public final class NioHandler {
    /**
     * The channel to handle events for
     */
    private final java.nio.channels.Channel channel;

    /**
     * The SelectionKey for the channel
     */
    private final SelectionKey key;

    /**
     * The handler to invoke on input events
     */
    private ChannelReader channelReader;

    /**
     * The handler to invoke on output events
     */
    private ChannelWriter channelWriter;

    /**
     * The session
     */
    private final Session session;

    /**
     * Constructor
     *
     * @param session The session
     * @param channel  The NIO channel we are handling
     * @param key The selection key for the handled channel
     */
    public NioHandler(Session session,java.nio.channels.Channel channel, SelectionKey key) {
        this.session = session;        
        this.channel = channel;
        this.key = key;
    }

    /**
     * Get the NIO channel
     *
     * @return channel The NIO channel
     */
    public java.nio.channels.Channel getChannel() {
        return channel;
    }

    /**
     * Set the input handler.
     *
     * @param handler The input handler
     */
    public void setInputHandler(ChannelReader handler) {
        // Interest ops change only when the handler goes between null and non-null. Replacing one
        // reader with another leaves OP_READ set.
        if(channelReader != handler) {
            if(channelReader == null) {
                key.interestOps(key.interestOps() | SelectionKey.OP_READ);
            } else if(handler == null) {
                key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
            }
            channelReader = handler;
        }
    }

    /**
     * Called when there is input data for this channel
     */
    public void onReadable() {
        // A ready event can still arrive after the reader is cleared, because interest changes do
        // not affect a select already in progress. That case is only logged.
        if(channelReader != null) {
            channelReader.onReadable();
        } else {
            session.getLogger().warn("onReadable() called without a reader to handle it!");
        }
    }

    /**
     * Set the output handler
     *
     * @param handler The output handler
     */
    public void setOutputHandler(ChannelWriter handler) {
        // Same rule as the reader: OP_WRITE changes only between null and non-null.
        if(channelWriter != handler) {
            if(channelWriter == null) {
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
            } else if(handler == null) {
                key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
            }

            channelWriter = handler;
        }
    }

    /**
     * Called when there is room for more output
     */
    public void onWritable() {
        // As with reads, a late writable event after the writer is cleared is only logged.
        if(channelWriter != null) {
            channelWriter.onWritable();
        } else {
            session.getLogger().warn("onWritable() called without a reader to handle it!");
        }
    }
}
