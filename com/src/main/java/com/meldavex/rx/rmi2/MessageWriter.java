/*
 * Encodes a message as a three-byte header, with its type ordinal as one byte and its body length
 * as a two-byte short, then lets the message append its own body.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Utility for writing messages.
 */
class MessageWriter {
    void write(@NotNull Message message, OutputBuffer<BasicByteBuffer> outputBuffer) {
        BasicByteBuffer buffer = outputBuffer.need(3);
        buffer.putByte(message.getType().ordinal());
        short bodyLength = (short)message.getBodyLength();
        buffer.putShort(bodyLength);
        message.write(outputBuffer);
    }
}
