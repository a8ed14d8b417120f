/*
 * Exec request that asks the peer to run one command on the channel. It writes the base "exec"
 * request and flag, then the command as a string. No reader exists, so an incoming exec request
 * stays a plain base message.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class ExecChannelRequestMessage extends ChannelRequestMessage {

    private byte[] command;

    public ExecChannelRequestMessage(int recipientChannelId, boolean wantReply, String command) {
        this(recipientChannelId, wantReply, convertToBytes(command));
    }

    public ExecChannelRequestMessage(int recipientChannelId, boolean wantReply, byte[] command) {
        // Request name is fixed here, so callers supply only the channel, the flag and the
        // command.
        super(recipientChannelId, convertToBytes("exec"), wantReply);
        this.command = command;
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() +
                SshBuffer.getStringSize(command);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(command);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        // Command is reported at every level, whereas the base request name needs level 5.
        visitor.visit("command", convertToString(command));
    }
}
