/*
 * Message pairing two conversation ids: the sender's, which is kept as the base conversation id,
 * and the receiver's. read() parses the fixed 8-byte body in that order, and write() emits the
 * same two ints.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

class Begin extends ConversationMessage {
    private static final int BODY_LENGTH = 8; // conversationId (4), receiverConversationId (4)

    public static Begin read(final BasicByteBuffer buffer, final int bodyLength) throws IOException {
        // Validate body length
        if (bodyLength != BODY_LENGTH) {
            throw new IOException("Invalid length for Begin message: " + BODY_LENGTH);
        }

        // Read data
        final int conversationId = buffer.getInt();
        final int receiverConversationId = buffer.getInt();

        // Create begin
        return new Begin(conversationId, receiverConversationId);
    }

    private final int receiverConversationId;

    /**
     * The sender's id becomes the message's conversation id; the receiver's id is held only in
     * this class.
     */
    Begin(final int senderConversationId, final int receiverConversationId) {
        super(MessageType.Begin, senderConversationId);

        this.receiverConversationId = receiverConversationId;
    }

    public int getBodyLength() {
        return BODY_LENGTH;
    }

    public int getReceiverConversationId() {
        return receiverConversationId;
    }

    protected void write(final BasicByteBuffer buffer) {
        super.write(buffer);

        // read expects the receiver id second, so it is put after whatever the superclass writes.
        buffer.putInt(receiverConversationId);
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The base fields must match as well as the receiver id.
        if (!super.equals(o)) return false;

        final Begin that = (Begin)o;

        return receiverConversationId == that.receiverConversationId;
    }

    public int hashCode() {
        int result = super.hashCode();
        // For example, a base hash of 7 and a receiver id of 3 give 7*31+3 = 220.
        result = 31 * result + receiverConversationId;
        return result;
    }

    public String toString() {
        return getClass().getSimpleName() + "[conversationId=" + getConversationId() + "; receiverConversationId="
            + receiverConversationId + ']';
    }
}
