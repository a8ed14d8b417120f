/*
 * Decodes a stream of virtual-interface messages step by step. A one-byte header selects the
 * MessageType, and ConnectRequest or ConnectReply then parses the body. The state and the decoded
 * type persist between calls, so an incomplete body resumes at the body on the next read without
 * reading the header again. Because of this state, one reader instance belongs to one input
 * stream.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class VirtualInterfaceMessageReader
{
    private enum State
    {
        READING_HEADER,
        READING_BODY,
    }

    @NotNull
    private State state = State.READING_HEADER;

    @Nullable
    private MessageType messageType = null;

    @Nullable
    public VirtualInterfaceMessage read(InputBuffer<BasicByteBuffer> input) throws IOException
    {
        // After a successful header the loop goes straight on to the body in the same call; a null
        // return means more input is needed.
        while (true) {
            switch (state) {
                case READING_HEADER:
                    boolean success = readHeader(input);
                    if (success) {
                        state = State.READING_BODY;
                    } else {
                        return null;
                    }
                    break;
                case READING_BODY:
                    VirtualInterfaceMessage message = readMessage(input);
                    if (message != null) {
                        state = State.READING_HEADER;
                        return message;
                    } else {
                        return null;
                    }
            }
        }
    }

    private boolean readHeader(InputBuffer<BasicByteBuffer> input) throws IOException
    {
        // A null from need(1) is taken as not enough bytes yet, so the state stays READING_HEADER
        // and nothing is consumed.
        BasicByteBuffer buffer = input.need(1);
        if (buffer == null) {
            return false;
        }
        byte messageId = buffer.get();
        messageType = MessageType.getType(messageId);
        if (messageType == null) {
            throw new IOException("Invalid message type: " + messageId);
        }
        return true;
    }

    @Nullable
    private VirtualInterfaceMessage readMessage(InputBuffer<BasicByteBuffer> input) throws IOException
    {
        switch (messageType) {
                case CONNECT_REQUEST:
                    return ConnectRequest.read(input);
                case CONNECT_REPLY:
                    return ConnectReply.read(input);
                default:
                    // Any type other than the two handled here is rejected with an IOException,
                    // which VirtualInterfaceClient turns into closing the client.
                    throw new IOException("Unexpected message type: " + messageType);
        }
    }
}
