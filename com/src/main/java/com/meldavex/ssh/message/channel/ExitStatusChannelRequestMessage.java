/*
 * Exit-status request that carries a process exit code as one int after the base request name and
 * flag. ChannelRequestMessage.read builds it once it has seen the "exit-status" name.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class ExitStatusChannelRequestMessage extends ChannelRequestMessage {

    private int exitStatus;

    public ExitStatusChannelRequestMessage(int recipientChannelId, int exitStatus) {
        // Want-reply is always false here, both when building and when reading.
        super(recipientChannelId, convertToBytes(EXIT_STATUS), false);
        this.exitStatus = exitStatus;
    }

    public int getExitStatus() {
        return exitStatus;
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() + 4; // 4 == exitStatus
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putInt(exitStatus);
    }

    /**
     * Called after the channel id, name and flag are consumed, so only the 4-byte status remains
     * to read.
     */
    public static ExitStatusChannelRequestMessage read(int recipientChannelId, SshBuffer buffer) {
        return new ExitStatusChannelRequestMessage(recipientChannelId, buffer.getInt());
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        visitor.visit("exitStatus", exitStatus);
    }
}
