/*
 * Builds an SSH channel break request by adding a break length to the inherited request header;
 * write, getPayloadSize and visitFields each extend the superclass result, so all three must
 * change together.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

/**
 * break request: a 4-byte break length follows the request header.
 */
public class SessionBreakChannelRequestMessage extends ChannelRequestMessage {
    /**
     * Stored as given, with no range check, and written as a 4-byte int.
     */
    private final int mBreakLength;

    public SessionBreakChannelRequestMessage(int recipientChannelId,
                                             boolean wantreply,
                                             int breaklength) {
        super(recipientChannelId, convertToBytes(BREAK), wantreply);
        mBreakLength = breaklength;
    }

    @Override
    public int getPayloadSize() {
        // The 4 covers mBreakLength, the only field write adds.
        return super.getPayloadSize() + 4;
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        // Written after super.write so the length follows the request header on the wire.
        buffer.putInt(mBreakLength);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        // Visited after the inherited fields, in the same order write uses.
        visitor.visit("breakLength", mBreakLength);
    }
}
