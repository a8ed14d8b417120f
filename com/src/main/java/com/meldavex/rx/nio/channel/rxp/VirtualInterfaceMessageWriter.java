/*
 * Encodes a message as one byte holding its MessageType ordinal, followed by the body the message
 * writes itself; the reader decodes that byte with MessageType.getType.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;

import org.jetbrains.annotations.NotNull;

final class VirtualInterfaceMessageWriter
{
    public void write(@NotNull VirtualInterfaceMessage message, OutputBuffer<BasicByteBuffer> outputBuffer)
    {
        BasicByteBuffer buffer = outputBuffer.need(1);
        buffer.putByte(message.getMessageType().ordinal());
        message.write(outputBuffer);
    }
}
