/*
 * Turns a message channel into a pair of byte streams for one conversation. Written bytes are cut
 * into Data or CompressedData messages, and received data buffers are queued for reads to drain.
 * Flow control uses credit: writes spend remoteWindowSize and block at zero until an Ack adds
 * credit back, while reads charge localWindowSize and send an Ack once more than half of it is
 * used. Incoming messages are dispatched only inside waitForInputBuffer and
 * waitForRemoteWindowSpace, on the thread calling read or write. Unless a Disconnect arrived
 * first, one Begin goes out before any other message, and the channel is shut down only after both
 * streams are closed.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.envelope.EnvelopeChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// TODO protect against overflow in Data and Ack messages
class ConversationChannel {
    private static final Logger logger = LogManager.getLogger();

    // TODO limit max input window size?
    // Maximum number of data bytes that may be stored in a Data or CompressedData message
    private static final int MAX_DATA_LENGTH = Short.MAX_VALUE - Math.max(4, 8);

    // Maximum number of bytes that can be received without acknowledgement
    private static final int MAX_WINDOW_SIZE = 100000;

    public static final String INTERRUPTED_READING_INPUT = "Thread was interrupted trying to read input";

    private final int localConversationId;
    /**
     * Stays -1 until a Begin from the remote is dispatched, and is the remote id carried in our
     * own Begin.
     */
    private int remoteConversationId = -1;

    private final EnvelopeChannel<Message,Message> channel;
    private final MessageOutputStream output;
    private final MessageInputStream input;

    /**
     * Null until the first write, and reset to null by flush once the buffer is handed to a
     * message, so the next write allocates a fresh one.
     */
    @Nullable
    private BasicByteBuffer outputBuffer;
    /**
     * Queue of received buffers in arrival order; reads always consume index 0, which may be
     * partly read.
     */
    private ArrayList<BasicByteBuffer> inputBuffers = new ArrayList<>();

    /**
     * Credit the remote still has before we Ack; it drops only as bytes are read, not as messages
     * arrive.
     */
    private int localWindowSize = MAX_WINDOW_SIZE;
    /**
     * Credit we still have to send; writes lower it and each Ack raises it by the acknowledged
     * count.
     */
    private int remoteWindowSize = MAX_WINDOW_SIZE;

    /**
     * Also set by a Disconnect, so afterwards no Begin is sent at all.
     */
    private boolean sentBegin;
    private boolean receivedDisconnect;
    private boolean outputClosed;
    private boolean inputClosed;
    /**
     * A value of 3 or more makes flush send CompressedData instead of Data.
     */
    private final int rmiVersion;


    ConversationChannel(int localConversationId, EnvelopeChannel<Message, Message> channel, int rmiVersion) {
        //noinspection ThisEscapedInObjectConstruction
        this.localConversationId = localConversationId;
        this.channel = channel;
        this.rmiVersion = rmiVersion;
        this.output = new MessageOutputStream();
        // Both streams are inner classes and share this object's buffers, window counters and
        // flags.
        this.input = new MessageInputStream();
    }


    public OutputStream getOutputStream() {
        return output;
    }


    public InputStream getInputStream() {
        return input;
    }


    /**
     * The caller releases the message once this returns, including for unknown types, which are
     * only logged.
     */
    private void dispatch(Message message) {
        logger.trace("Received message: {}",message);

        if (message.isType(MessageType.CompressedData)) {
            onCompressedDataMessage((CompressedData)message);
        } else if (message.isType(MessageType.Data)) {
            onDataMessage((Data)message);
        } else if (message.isType(MessageType.Ack)) {
            onAckMessage((Ack) message);
        } else if (message.isType(MessageType.Begin)) {
            onBeginMessage((Begin)message);
        } else if (message.isType(MessageType.Disconnect)) {
            onDisconnectMessage();
        } else {
            logger.warn("Received unexpected message: {}",message);
        }
    }


    /**
     * Answers with our own Begin unless one was already sent or a Disconnect was received.
     */
    private void onBeginMessage(Begin message) {
        remoteConversationId = message.getConversationId();
        sendBegin();
    }


    /**
     * Data arriving after the input stream is closed is dropped and never charged to the local
     * window.
     */
    private void onDataMessage(Data message) {
        if (!inputClosed) {
            BasicByteBuffer buffer = message.getDataBuffer();
            inputBuffers.add(buffer);
        }
    }


    private void onCompressedDataMessage(CompressedData message) {
        if (!inputClosed) {
            BasicByteBuffer buffer = message.getDataBuffer();
            inputBuffers.add(buffer);
        }
    }


    private void onAckMessage(Ack message) {
        adjustRemoteWindowSize(message.getBytesReceived());
    }


    private void onDisconnectMessage() {
        receivedDisconnect = true;

        // No Begin message may be sent after a disconnect
        sentBegin = true;
    }


    /**
     * The flag is set before send because send calls sendBegin again; setting it first stops that
     * call from recursing.
     */
    private void sendBegin() {
        if (!sentBegin) {
            sentBegin = true;
            send(new Begin(localConversationId,remoteConversationId));
        }
    }


    private void send(Message message) {
        // Every outgoing message, Acks and data included, passes here, so a Begin always precedes
        // it when one is still due.
        sendBegin();

        logger.trace("Sending message: {}",message);
        channel.send(message);
    }


    // Dispatches incoming messages until an input buffer is available, the conversation is disconnected,
    // the thread is interrupted or (when not blocking) no message is pending.
    private void waitForInputBuffer(boolean block) {
        if (inputBuffers.isEmpty()) {
            while (inputBuffers.isEmpty() && !receivedDisconnect) {
                try {
                    // In non-blocking mode a null from poll ends the wait at once; an interrupt
                    // ends it too, with the flag restored so read can test it.
                    Message message = block ? channel.take() : channel.poll();
                    if (message != null) {
                        try {
                            dispatch(message);
                        } finally {
                            message.release();
                        }
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }


    // Ensures we don't send any data that the remote has no room for
    private void waitForRemoteWindowSpace() {
        if (remoteWindowSize == 0) {
            // Unlike waitForInputBuffer, an interrupt does not end this wait; it is remembered and
            // the flag is restored after credit arrives or a Disconnect is seen.
            boolean interrupt = false;

            while (remoteWindowSize == 0 && !receivedDisconnect) {
                try {
                    Message message = channel.take();
                    if (message != null) {
                        try {
                            dispatch(message);
                        } finally {
                            message.release();
                        }
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    interrupt = true;
                }
            }

            if (interrupt) {
                Thread.currentThread().interrupt();
            }
        }
    }


    /**
     * Callers pass negative byte counts. For example, after 60000 bytes are read the window is
     * 40000, below 50000, so an Ack for 60000 is sent and the window resets to 100000.
     */
    private void adjustLocalWindowSize(int adjustment) {
        localWindowSize += adjustment;

        // When less than half of the local window remains, send an ACK to the remote to allow it to send more data.
        if (localWindowSize < MAX_WINDOW_SIZE/2) {
            int bytesReceived = MAX_WINDOW_SIZE - localWindowSize;
            localWindowSize = MAX_WINDOW_SIZE;
            send(new Ack(localConversationId,bytesReceived));
        }
    }


    private void adjustRemoteWindowSize(int adjustment) {
        remoteWindowSize += adjustment;
    }


    private class MessageOutputStream extends OutputStream {
        private final byte[] singleByte = new byte[1];

        @Override
        public void write(int value) throws IOException {
            singleByte[0] = (byte)value;
            write(singleByte,0,1);
        }


        @Override
        public void write(@NotNull byte[] array, int offset, int length) throws IOException {
            if (outputClosed) {
                throw new IOException("Output stream has been closed");
            }

            // Each pass writes min(length, space left in the buffer, remote credit). With 10 bytes
            // of credit and 30 to write, 10 are buffered, credit hits 0 and the buffer is flushed,
            // and the next pass blocks in waitForRemoteWindowSpace.
            while (length > 0) {
                waitForRemoteWindowSpace();

                // Checked after the wait, so a Disconnect received while blocked ends the write
                // with an exception.
                if (receivedDisconnect) {
                    throw new IOException("Conversation disconnected");
                }

                if (outputBuffer == null) {
                    outputBuffer = new BasicByteBuffer(MAX_DATA_LENGTH);
                    outputBuffer.limit(MAX_DATA_LENGTH);
                }

                int writeCount = length;
                int availableCount = outputBuffer.remaining();
                if (writeCount > availableCount) {
                    writeCount = availableCount;
                }
                // Ensures we don't send any data that the remote has no room for
                if (writeCount > remoteWindowSize) {
                    writeCount = remoteWindowSize;
                }

                outputBuffer.put(array,offset,writeCount);
                offset += writeCount;
                length -= writeCount;

                // Credit is spent when bytes enter the buffer, not when the message is sent.
                adjustRemoteWindowSize(-writeCount);

				// Flush when the buffer has been filled, or when the remote
				// window size reaches zero, so that the remote can receive
				// and acknowledge the data instead of write() blocking forever.
                if ((writeCount == availableCount) || (remoteWindowSize == 0)) {
                    flush();
                }
            }
        }


        @Override
        public void flush() throws IOException {
            // An empty or absent buffer sends nothing.
            if (outputBuffer != null && outputBuffer.position() > 0) {
                // Switches the buffer from filling to reading so the message sees exactly the
                // bytes written.
                outputBuffer.flip();

                ConversationMessage message;
                if (rmiVersion >= 3) {
                    message = CompressedData.build(localConversationId, outputBuffer);
                } else {
                    message = new Data(localConversationId, outputBuffer);
                }
                outputBuffer = null;
                send(message);
                // The message is released right after send.
                message.release();
            }
        }


        @Override
        public void close() throws IOException {
            // Whichever stream closes second shuts the channel down; a repeated close does
            // nothing.
            if (!outputClosed) {
                outputClosed = true;
                if (inputClosed) {
                    channel.shutdown();
                }
            }
        }
    }


    private class MessageInputStream extends InputStream {
        @NotNull
        private final byte[] singleByte = new byte[1];


        @Override
        public int read() throws IOException {
            int count = read(singleByte,0,1);
            // Masking maps the byte to 0..255, so a 0xFF byte is not mistaken for -1.
            return count == 1 ? singleByte[0] & 0xFF : count;
        }


        @Override
        public int read(@NotNull byte[] array, int offset, int length) throws IOException {
            if (inputClosed) {
                throw new IOException("Input stream has been closed");
            }

            int readCount = 0;

            while (true) {
                // Checked on every pass, so once a Disconnect is dispatched, read throws even if
                // buffers are still queued.
                if (receivedDisconnect) {
                    throw new IOException("Conversation disconnected");
                }

                if (!inputBuffers.isEmpty()) {
                    BasicByteBuffer buffer = inputBuffers.get(0);
                    int availableCount = buffer.remaining();

                    // If the request fits in the head buffer, read copies it and returns.
                    // Otherwise it takes the whole head, drops it and goes on with the rest.
                    if (length <= availableCount) {
                        buffer.get(array,offset,length);
                        readCount += length;
                        if (length == availableCount) {
                            // Release the fully consumed buffer
                            inputBuffers.remove(0).release();
                        }
                        // readCount includes bytes copied from earlier buffers in this call, so
                        // the window is charged once for all of them.
                        adjustLocalWindowSize(-readCount);
                        return readCount;
                    } else {
                        buffer.get(array,offset,availableCount);
                        readCount += availableCount;
                        offset += availableCount;
                        length -= availableCount;
                        inputBuffers.remove(0).release();
                    }
                } else {
                    if (readCount > 0) {
                        // Once some bytes are copied, read only polls, so it returns what it has
                        // instead of blocking for more.
                        waitForInputBuffer(false);
                        if (inputBuffers.isEmpty()) {
                            if (Thread.interrupted()) {
                                logger.warn("Thread was interrupted trying to read input, but bytes are available");
                            }

                            adjustLocalWindowSize(-readCount);
                            return readCount;
                        } else {
                            if (Thread.interrupted()) {
                                // Interruption is not expected when a new input buffer has arrived
                                logger.warn("Thread was interrupted trying to read input, but bytes are available and a new input buffer was returned [unexpected]");
                            }
                        }
                    } else {
                        // With nothing copied yet, read blocks; if that wait ended by interrupt,
                        // read fails instead of returning zero.
                        waitForInputBuffer(true);
                        if (Thread.interrupted()) {
                            throw new IOException(INTERRUPTED_READING_INPUT + ", and no bytes are available");
                        }
                    }
                }
            }
        }


        @Override
        public void close() throws IOException {
            if (!inputClosed) {
                // Setting the flag first makes onDataMessage drop any data that arrives later.
                inputClosed = true;

                // Release all pooled buffers
                for (BasicByteBuffer buffer : inputBuffers) {
                    buffer.release();
                }
                inputBuffers.clear();

                if (outputClosed) {
                    channel.shutdown();
                }
            }
        }
    }
}
