package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.envelope.EnvelopeChannel;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The channel that bridges client-side receipt and sending of messages with their remote (server) counterparts.
 */
class MessageBridge implements EnvelopeChannel<Message, Message>, MessageReceiver<Message> {
    private static final Logger logger = LogManager.getLogger();
    private final MessageSender<Message> sender;
    @NotNull private final ArrayList<Message> messages = new ArrayList<Message>();
    private boolean shutdown = false;

    /**
     * Create a new bridge where the bridge's send method passes messages to the given sender.
     */
    MessageBridge(MessageSender<Message> sender) {
        this.sender = sender;
    }

    @Override
    public synchronized void receive(Message message) {
        if (!shutdown) {
            // The caller may release the message once receive returns (NioClient does), so the
            // queue takes its own reference. That reference passes to whoever takes the message,
            // or is released by shutdown.
            message.addRef();
            logger.trace("Queuing inbound message: {}", message);
            messages.add(message);
            // Wakes threads blocked in take().
            notifyAll();
        } else {
            logger.debug("Dropping message due to shutdown: {}", message);
        }
    }

    @Override
    public void send(Message envelope) {
        logger.trace("Sending outbound message: {}", envelope);
        sender.send(envelope);
    }

    @Override
    public synchronized Message take() throws InterruptedException {
        while (messages.isEmpty()) {
            // After shutdown no message will arrive, so there is nothing to wait for.
            if (shutdown) {
                return null;
            }
            // The loop rechecks the queue because wait() can return with no message queued.
            wait();
        }
        // Messages come out in the order they were received.
        Message message = messages.remove(0);
        logger.trace("Taking inbound message: {}", message);
        return message;
    }

    @Nullable
    @Override
    public synchronized Message poll() {
        if (messages.isEmpty()) {
            return null;
        } else {
            Message message = messages.remove(0);
            logger.trace("Taking inbound message: {}", message);
            return message;
        }
    }

    @Override
    public synchronized Message poll(long timeout, TimeUnit timeUnit) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized boolean isShutdown() {
        return shutdown;
    }

    @Override
    public synchronized void shutdown() {
        if (!shutdown) {
            shutdown = true;
            // Releases the references taken in receive. After this, receive drops every message,
            // so the queue stays empty.
            for (Message message : messages) {
                message.release();
            }
            messages.clear();
            // Wakes threads blocked in take() so they see the shutdown.
            notifyAll();
        }
    }
}
