/*
 * Decodes framed messages from an input buffer, returning at most one frame per call to read. Each
 * frame has a three-byte header, a one-byte type id and a two-byte body length, followed by that
 * many body bytes. The body bytes go to the read method of the matching message class. A header
 * and its body may arrive in separate chunks, so the parsed header is kept in fields and a state
 * flag records which part is still awaited; a later call then resumes where the previous one
 * stopped.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for reading messages.
 */
class MessageReader {
    private enum State {
        READING_HEADER,
        READING_BODY
    }

    /**
     * Starts at READING_HEADER and returns there after each complete message; it is READING_BODY
     * only while the body of an already parsed header is incomplete.
     */
    @NotNull private State state = State.READING_HEADER;
    @Nullable private MessageType messageType = null;
    private int messageBodyLength = 0; //not used until state is READING_BODY

    /**
     * Attempt to read a message from the specified input buffer.
     *
     * @param input the buffer to read from
     * @return a message or null if there was not enough data
     * @throws IOException on I/O error
     */
    @Nullable
    Message read(InputBuffer<BasicByteBuffer> input) throws IOException {
        // Loops so that a header and its body can both be consumed in one call: a successful
        // header moves to the body case on the next pass, and every other outcome returns.
        for (;;) {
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
                    Message message = readMessage(input);
                    if (message != null) {
                        state = State.READING_HEADER;
                        return message;
                    } else {
                        return null;
                    }
            }
        }
    }

    private boolean readHeader(InputBuffer<BasicByteBuffer> input) throws IOException {
        BasicByteBuffer buffer = input.need(3);
        if (buffer == null) {
            return false;
        }

        byte messageId = buffer.get();
        messageType = MessageType.getType(messageId);
        if (messageType == null) {
            throw new IOException("Invalid message type: " + messageId);
        }

        // The length is read as a signed two-byte value, so a value with its top bit set arrives
        // negative and is rejected here.
        messageBodyLength = buffer.getShort();
        if (messageBodyLength < 0 || messageBodyLength > Short.MAX_VALUE) {
            throw new IOException("Invalid body length: " + messageBodyLength);
        }

        return true;
    }

    @Nullable
    private Message readMessage(InputBuffer<BasicByteBuffer> input) throws IOException {
        BasicByteBuffer buffer = input.need(messageBodyLength);
        if (buffer == null) {
            return null;
        }

        Message result;
        assert messageType != null;
        // Disconnect has no case here, so a frame with that id reaches the default branch and
        // raises an IOException.
        switch (messageType) {
            case Connect:
                result = Connect.read(buffer, messageBodyLength);
                break;
            case NoOp:
                result = NoOp.read(messageBodyLength);
                break;
            case Begin:
                result = Begin.read(buffer, messageBodyLength);
                break;
            case Data:
                result = Data.read(buffer, messageBodyLength);
                break;
            case CompressedData:
                result = CompressedData.read(buffer, messageBodyLength);
                break;
            case Ack:
                result = Ack.read(buffer, messageBodyLength);
                break;
            default:
                throw new IOException("Unexpected message type: " + messageType);
        }

        return result;
    }
}
