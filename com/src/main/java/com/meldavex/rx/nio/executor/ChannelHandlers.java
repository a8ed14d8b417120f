/*
 * Records the reader, writer, acceptor and connector attached to one channel and keeps its
 * SelectionKey's interest set in step with them. A setter that installs a handler where none was
 * adds that operation's bit, one that clears it to null removes the bit, and replacing one handler
 * with another leaves the bits alone. A priority, initially 0, is stored for callers to read.
 */
package com.meldavex.rx.nio.executor;

import com.meldavex.rx.nio.channel.ChannelAcceptor;
import com.meldavex.rx.nio.channel.ChannelConnector;
import com.meldavex.rx.nio.channel.ChannelReader;
import com.meldavex.rx.nio.channel.ChannelWriter;

import java.nio.channels.Channel;
import java.nio.channels.SelectionKey;

import org.jetbrains.annotations.Nullable;

class ChannelHandlers
{
    private final Channel channel;
    private final SelectionKey key;
    private ChannelReader reader;
    private ChannelWriter writer;
    private ChannelAcceptor acceptor;
    private ChannelConnector connector;
    private int priority;

    ChannelHandlers(final Channel channel, final SelectionKey key)
    {
        this.channel = channel;
        this.key = key;

        priority = 0;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setReader(@Nullable final ChannelReader handler)
    {
        // Setting the current handler again, including null over null, returns without touching
        // the key.
        if(reader != handler)
        {
            if(reader == null)
            {
                // interestOps on a cancelled key throws CancelledKeyException, which leaves reader
                // unchanged.
                key.interestOps(key.interestOps() | SelectionKey.OP_READ);
            }
            else if(handler == null)
            {
                // e.g. with read and write set, interest 1|4 = 5 becomes 5 & ~1 = 4, leaving only
                // write.
                key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
            }

            reader = handler;
        }
    }

    public ChannelReader getReader()
    {
        return reader;
    }

    /**
     * Same bookkeeping as setReader for OP_WRITE; the later setters follow it for accept and
     * connect.
     */
    public void setWriter(final ChannelWriter handler)
    {
        if(writer != handler)
        {
            if(writer == null)
            {
                key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
            }
            else if(handler == null)
            {
                key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
            }

            writer = handler;
        }
    }

    public ChannelWriter getWriter()
    {
        return writer;
    }

    public void setAcceptor(final ChannelAcceptor handler)
    {
        if(acceptor != handler)
        {
            if(acceptor == null)
            {
                key.interestOps(key.interestOps() | SelectionKey.OP_ACCEPT);
            }
            else if(handler == null)
            {
                key.interestOps(key.interestOps() & ~SelectionKey.OP_ACCEPT);
            }

            acceptor = handler;
        }
    }

    public ChannelAcceptor getAcceptor()
    {
        return acceptor;
    }

    public void setConnector(final ChannelConnector handler)
    {
        if(connector != handler)
        {
            if(connector == null)
            {
                key.interestOps(key.interestOps() | SelectionKey.OP_CONNECT);
            }
            else if(handler == null)
            {
                key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);
            }

            connector = handler;
        }
    }

    public ChannelConnector getConnector()
    {
        return connector;
    }
}
