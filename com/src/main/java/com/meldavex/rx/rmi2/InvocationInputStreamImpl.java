/*
 * Wraps a conversation's raw input: readMessage creates the inner ObjectStream on first use and
 * from then on reads each message as one serialized object. The inner stream implements
 * InvocationInputStream too and returns the outer instance's values, so code that reaches the
 * stream during deserialization sees the same connection ID, factory, registry and context data.
 * close closes whichever layer exists.
 */
package com.meldavex.rx.rmi2;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads invocation messages as serialized objects from a conversation's input. The object stream is opened on
 * the first read, because opening it waits for the stream header from the remote.
 */
class InvocationInputStreamImpl implements InvocationInputStream {
    private final InputStream input;
    private final int connectionId;
    private final ConversationFactory conversationFactory;
    private final ConversationRegistry conversationRegistry;
    @NotNull
    private final ContextData contextData;
    @Nullable
    private ObjectStream objectStream;

    static InvocationInputStream create(InputStream input, int connectionId, ConversationFactory conversationFactory,
                                        ConversationRegistry conversationRegistry, @Nullable ContextData contextData) {
        return new InvocationInputStreamImpl(input, connectionId, conversationFactory, conversationRegistry, contextData);
    }

    private InvocationInputStreamImpl(InputStream input, int connectionId, ConversationFactory conversationFactory,
                                      ConversationRegistry conversationRegistry, @Nullable ContextData contextData) {
        this.input = input;
        this.connectionId = connectionId;
        this.conversationFactory = conversationFactory;
        this.conversationRegistry = conversationRegistry;
        // Never null: a new ContextData is always built from the argument, which itself may be
        // null.
        this.contextData = new ContextData(contextData);
    }

    @Override
    public InvocationMessage readMessage() throws IOException, ClassNotFoundException {
        // Because the stream is created lazily, one that is closed without ever being read never
        // waits for the header.
        if (objectStream == null) {
            objectStream = new ObjectStream();
        }
        return objectStream.readMessage();
    }

    @Override
    public int getConnectionId() {
        return connectionId;
    }

    @Override
    public ConversationFactory getConversationFactory() {
        return conversationFactory;
    }

    @Override
    public ConversationRegistry getConversationRegistry() {
        return conversationRegistry;
    }

    @Override
    public ContextData getContextData() {
        return contextData;
    }

    @Override
    public void close() throws IOException {
        // Closing an ObjectInputStream closes the input it wraps as well, so only one of the two
        // is closed directly.
        if (objectStream != null) {
            objectStream.close();
        } else {
            input.close();
        }
    }

    /**
     * The object stream itself, so that service proxies being deserialized find their connection through it.
     */
    private class ObjectStream extends ObjectInputStream implements InvocationInputStream {
        private ObjectStream() throws IOException {
            super(input);
        }

        @Override
        public InvocationMessage readMessage() throws IOException, ClassNotFoundException {
            // Anything other than an InvocationMessage in the stream fails here with
            // ClassCastException.
            return (InvocationMessage) readObject();
        }

        @Override
        public int getConnectionId() {
            return connectionId;
        }

        @Override
        public ConversationFactory getConversationFactory() {
            return conversationFactory;
        }

        @Override
        public ConversationRegistry getConversationRegistry() {
            return conversationRegistry;
        }

        @Override
        public ContextData getContextData() {
            return contextData;
        }
    }
}
