/*
 * Subsystem request that names the subsystem to start on the channel. It writes the base
 * "subsystem" request and flag, then the command string.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class SFTPChannelRequestMessage extends ChannelRequestMessage {
    private final byte[] mCommand;

    /**
     * Unlike its sibling request classes, this constructor takes the command before the channel
     * id.
     */
    public SFTPChannelRequestMessage(String command, int recipientChannelId, boolean wantReply) {

        super(recipientChannelId, convertToBytes("subsystem"), wantReply);
        mCommand = convertToBytes(command);
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() + SshBuffer.getStringSize(mCommand);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(mCommand);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        // Command is reported at every detail level.
        visitor.visit("command", convertToString(mCommand));
    }
}
