/*
 * Supplies buffers and byte arrays for the XWD code, filling each one from a readable channel.
 */
package com.meldavex.rx.replay.aversion2.xwd;

import com.meldavex.rx.session.nio.XByteBuffer;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;

public class ChannelXByteBufferFactory
    implements IXByteBufferFactory
{
    private final ReadableByteChannel channel;

    public ChannelXByteBufferFactory(final ReadableByteChannel channel)
    {
        this.channel = channel;
    }

    @Override
    public XByteBuffer buildBuffer(final int bytesToExtract, final String context) throws IOException
    {
        final XByteBuffer result = XWDBufferFactory.create(bytesToExtract);
        result.put(this.channel);
        // Flip so the bytes just filled are read back from the start.
        result.flip();

        return result;
    }

    /**
     * Each buffer is newly allocated, so nothing needs to be released here.
     */
    @Override
    public void doneWithBuffer(final XByteBuffer buffer)
    {}

    @Override
    public byte[] buildBytes(final int bytesToExtract, final String context) throws IOException {

        // Reuses buildBuffer, then copies exactly bytesToExtract bytes into a new array.
        final XByteBuffer tempBuffer = buildBuffer(bytesToExtract, context);
        final byte[] result = new byte[bytesToExtract];
        tempBuffer.get(result);
        doneWithBuffer(tempBuffer);
        return result;
    }
}
