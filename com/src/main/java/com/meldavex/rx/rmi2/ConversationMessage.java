/*
 * Base class for messages tied to one conversation by an int ID, which it writes to the buffer,
 * compares in equals and folds into hashCode. Its reference counting does nothing, so releasing
 * these messages has no effect.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.buffer.BasicByteBuffer;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for messages that belong to a conversation.  These messages store a conversation ID field.
 */
abstract class ConversationMessage extends Message {

    private final int conversationId;

    protected ConversationMessage(MessageType type, int conversationId) {
        super(type);
        this.conversationId = conversationId;
    }

    @Override
    public void addRef() {
        // No action required.
    }

    @Override
    public void release() {
        // No action required.
    }

    @Override
    public boolean isConversationMessage() {
        return true;
    }

    public int getConversationId() {
        return conversationId;
    }

    @Override
    protected void write(BasicByteBuffer buffer) {
        // Writes only the conversation ID as an int; it does not call super.write.
        buffer.putInt(conversationId);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Messages are equal only if they have the same concrete class, equal base fields and the
        // same ID, which matches hashCode folding the ID into the base hash with 31.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ConversationMessage that = (ConversationMessage) o;

        return conversationId == that.conversationId;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + conversationId;
        return result;
    }
}
