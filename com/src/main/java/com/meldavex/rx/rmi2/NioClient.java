/*
 * Carries messages over one NIO channel for a remote connection. Incoming bytes are decoded by a
 * MessageReader, and each message is handed to the current receiver and then released. Outgoing
 * messages are encoded by a MessageWriter into the output buffer and flushed. Read interest is on
 * only while a receiver is set, and the end of input reaches that receiver as a Disconnect
 * message. Sending a Disconnect closes the channel instead of writing the message, and later sends
 * are dropped. The synchronized methods lock on the instance, which is also what getLockObject
 * returns.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.BufferedChannelMultiThreaded;
import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.BasicInputBuffer;
import com.meldavex.rx.nio.buffer.BasicOutputBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;

import java.io.IOException;
import java.nio.ByteOrder;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * A client to be used on the server-side of a connection from a remote system.
 */
class NioClient extends BufferedChannelMultiThreaded<BasicByteBuffer> implements MessageTransport<Message> {
    static final Logger logger = LogManager.getLogger();

    @NotNull private final MessageReader reader = new MessageReader();
    private final MessageWriter writer = new MessageWriter();
    private MessageReceiver<Message> receiver;
    /**
     * Set once a Disconnect has been sent; from then on every send only logs a warning.
     */
    private boolean sentDisconnect = false;

    /**
     * Create a new client on the given channel.
     */
    NioClient(NioChannel channel) {
        super(
            channel,
            new BasicInputBuffer(ByteOrder.BIG_ENDIAN),
            new BasicOutputBuffer(ByteOrder.BIG_ENDIAN),
            logger
        );
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getName() {
        return "NioClient[channel=" + getChannel().getName() + "]";
    }

    @Override
    public NioChannelAddress getLocalAddress() {
        return getChannel().getLocalAddress();
    }

    @Override
    public NioChannelAddress getRemoteAddress() {
        return getChannel().getRemoteAddress();
    }

    @Override
    public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
        return getChannel().getRemoteCertificates();
    }

    @Override
    public Object getLockObject() {
        // Returns the instance itself, the same monitor the synchronized methods use, so callers
        // holding it exclude sends, receiver changes and dispatch.
        return this;
    }

    @Override
    public synchronized void send(Message message) {
        if (sentDisconnect) {
            logger.warn(getName() + ": Disconnect already sent: " + message);
        } else if (message.isType(com.meldavex.rx.rmi2.MessageType.Disconnect)) {
            sentDisconnect = true;
            close(false);
        } else {
            write(message);
        }
    }

    @Override
    public synchronized void setReceiver(MessageReceiver<Message> receiver) {
        if (this.receiver != receiver) {
            this.receiver = receiver;
            // Setting null turns read interest off, so the channel is not read while nothing would
            // take the messages.
            updateReadInterest();
        }
    }

    private synchronized void updateReadInterest() {
        setReadInterest(receiver != null);
    }

    @Override
    protected void read() {
        try {
            boolean keepReading = true;
            InputBuffer<BasicByteBuffer> inputBuffer = getInputBuffer();
            while (keepReading) {
                Message message = reader.read(inputBuffer);
                if (message != null) {
                    if (logger.isTraceEnabled()) {
                        logger.trace(getName() + ": Read from input buffer: " + message);
                    }

                    dispatchToReceiverAndRelease(message);

                    // Rechecked after each dispatch because the receiver may have been cleared in
                    // the meantime, which turns read interest off; the loop then stops and any
                    // leftover bytes stay buffered.
                    keepReading = isRegisteredForRead();
                } else {
                    keepReading = false;
                }
            }
        } catch (IOException e) {
            logger.error("Error reading from client", e);
            close(true);
        } catch (Throwable e) {
            logger.error("Uncaught exception reading from client", e);
            close(true);
        }
    }

    /**
     * The message is released in finally even if receive throws, so a receiver that keeps the
     * message must take its own reference first.
     */
    private synchronized void dispatchToReceiverAndRelease(Message message) {
        try {
            receiver.receive(message);
        } finally {
            message.release();
        }
    }

    @Override
    protected synchronized void afterInputShutdown() {
        super.afterInputShutdown();

        //input shut down; deliver a disconnect to the receiver
        dispatchToReceiverAndRelease(new Disconnect());
    }

    private synchronized void write(Message message) {
        OutputBuffer<BasicByteBuffer> outputBuffer = getOutputBuffer();
        if (outputBuffer != null) {
            try {
                if (logger.isTraceEnabled()) {
                    logger.trace(getName() + ": Writing to output buffer: " + message);
                }
                writer.write(message, outputBuffer);

                // When no write registration is pending, the buffer is flushed at once, except
                // after a Begin message, which stays buffered until a later flush.
                if (!isRegisteredForWrite()) {
                    if (!message.isType(com.meldavex.rx.rmi2.MessageType.Begin)) {
                        flush();
                    }
                }
            } catch (Throwable e) {
                logger.error(getName() + ": Unhandled exception writing to channel", e);
                close(true);
            }
        } else {
            logger.debug("{}: Dropping request due to output being shut down: {}", getName(), message);
        }
    }

    @Override
    protected void flush() {
        // The ThreadInterruptManager singleton is suspended around the flush, with resume in
        // finally so it runs even when the flush throws.
        ThreadInterruptManager.getInstance().suspend();
        try {
            super.flush();
        } finally {
            ThreadInterruptManager.getInstance().resume();
        }
    }
}
