/*
 * Holds a MessageType and leaves the body to subclasses, which report its length and fill a buffer
 * of that size. write(OutputBuffer) asks the output for exactly getBodyLength() bytes and hands
 * that buffer to the subclass's write. The Envelope reference counting and shutdown flag do
 * nothing by default. A subclass marks itself as a conversation message by overriding
 * isConversationMessage.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.envelope.Envelope;

import org.jetbrains.annotations.Nullable;

/**
 * Base class of the messages exchanged by the invocation layer. On the wire each message is a header (see
 * {@link MessageWriter}) followed by a body of {@link #getBodyLength()} bytes.
 */
abstract class Message implements Envelope {

    private final MessageType type;

    protected Message(MessageType type) {
        this.type = type;
    }

    public MessageType getType() {
        return type;
    }

    public boolean isType(MessageType type) {
        return this.type == type;
    }

    /**
     * Messages hold no reference-counted resources unless a subclass says otherwise.
     */
    @Override
    public void addRef() {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isShutdown() {
        return false;
    }

    /**
     * False by default; only subclasses that override this are treated as conversation messages.
     */
    public boolean isConversationMessage() {
        return false;
    }

    public abstract int getBodyLength();

    /**
     * Write the body into the given buffer, which has room for {@link #getBodyLength()} bytes.
     */
    protected abstract void write(BasicByteBuffer buffer);

    /**
     * Write the body to the given output.
     */
    public void write(OutputBuffer<BasicByteBuffer> output) {
        // The reserved size comes from getBodyLength, so a subclass whose write fills a different
        // number of bytes breaks the framing the header declares.
        write(output.need(getBodyLength()));
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Equality uses only the class and the type, so two messages of the same class and type
        // with different bodies are equal unless a subclass overrides this.
        return type == ((Message) o).type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
