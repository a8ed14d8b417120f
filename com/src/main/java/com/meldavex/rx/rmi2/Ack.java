/*
 * Message that carries a conversation id and a count of bytes received; read() parses its fixed
 * 8-byte body and write() emits the same fields in the same order.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class Ack extends ConversationMessage {
    private static final int BODY_LENGTH = 8; // conversationId (4), bytesReceived (4)

    public static Ack read(final BasicByteBuffer buffer, final int bodyLength) throws IOException {
        // Validate body length
        if (bodyLength != BODY_LENGTH) {
            throw new IOException("Invalid length for Ack message: " + BODY_LENGTH);
        }

        // Read data
        final int conversationId = buffer.getInt();
        final int bytesReceived = buffer.getInt();

        // Create ack
        return new Ack(conversationId, bytesReceived);
    }

    private final int bytesReceived;

    Ack(final int conversationId, final int bytesReceived) {
        super(MessageType.Ack, conversationId);

        this.bytesReceived = bytesReceived;
    }

    public int getBodyLength() {
        return BODY_LENGTH;
    }

    public int getBytesReceived() {
        return bytesReceived;
    }

    protected void write(final BasicByteBuffer buffer) {
        super.write(buffer);

        // read takes the conversation id before bytesReceived, so this field must be put after
        // whatever the superclass writes.
        buffer.putInt(bytesReceived);
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an Ack never equals a different message type that has
        // the same id.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final Ack that = (Ack)o;

        return bytesReceived == that.bytesReceived;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier mix; for example, a base hash of 7 and 100 bytes received give
        // 7*31+100 = 317.
        result = 31 * result + bytesReceived;
        return result;
    }

    public String toString() {
        return getClass().getSimpleName() + "[conversationId=" + getConversationId() + "; bytesReceived="
            + bytesReceived + ']';
    }
}
