/*
 * Window adjust message (type 93) that tells the peer how many more bytes it may send on the
 * recipient channel. Its one extra field is a 4-byte int, written after the base fields.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class ChannelWindowAdjustMessage extends ChannelMessage {

    private int bytesToAdd;

    public ChannelWindowAdjustMessage(int recipientChannelId, int bytesToAdd) {
        super(93, recipientChannelId);
        this.bytesToAdd = bytesToAdd;
    }

    public int getBytesToAdd() {
        return bytesToAdd;
    }

    @Override
    public int getPayloadSize() {
        // 4 bytes for bytesToAdd, matching the single putInt in write.
        return super.getPayloadSize() + 4;
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putInt(bytesToAdd);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        visitor.visit("bytes-to-add", bytesToAdd);
    }

    /**
     * Java evaluates arguments left to right, so the first getInt is the channel id and the second
     * is bytesToAdd, in wire order.
     */
    public static ChannelWindowAdjustMessage read(SshBuffer buffer) {
        return new ChannelWindowAdjustMessage(buffer.getInt(), buffer.getInt());
    }
}
