/*
 * Env request that asks the peer to set a variable name to a value on the channel. It writes the
 * base "env" request and flag, then the name and value strings. It has no read method, so
 * ChannelRequestMessage.read returns an incoming env request as a plain base message.
 */
package com.meldavex.ssh.message.channel;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class EnvChannelRequestMessage extends ChannelRequestMessage {

    private byte[] name;
    private byte[] value;

    public EnvChannelRequestMessage(int recipientChannelId, boolean wantReply, String name, String value) {
        // String form converts both parts to bytes and delegates, so the byte fields are all that
        // is stored.
        this(recipientChannelId, wantReply, convertToBytes(name), convertToBytes(value));
    }

    public EnvChannelRequestMessage(int recipientChannelId, boolean wantReply, byte[] name, byte[] value) {
        super(recipientChannelId, convertToBytes(ENV), wantReply);
        this.name = name;
        this.value = value;
    }

    @Override
    public int getPayloadSize() {
        // Name and value strings follow the base request name and flag, in the same order write
        // uses.
        return super.getPayloadSize() +
                SshBuffer.getStringSize(name) +
                SshBuffer.getStringSize(value);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        // Unlike the base fields, name and value are reported at every detail level.
        super.visitFields(visitor, level);
        visitor.visit("name", convertToString(name));
        visitor.visit("value", convertToString(value));
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(name);
        buffer.putString(value);
    }
}
