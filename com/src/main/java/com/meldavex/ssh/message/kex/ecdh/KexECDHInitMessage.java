/*
 * Carries the client's ephemeral public key Q as one SSH string after whatever Message.write
 * emits. getPayloadSize, write and read use this same single-field layout, so read(buffer)
 * rebuilds what write(buffer) emitted.
 */
package com.meldavex.ssh.message.kex.ecdh;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class KexECDHInitMessage extends KexECDHMessage {
    private byte[] q;

    public KexECDHInitMessage(byte[] q) {
        super(SSH_MSG_KEX_ECDH_INIT);
        this.q = q;
    }

    public byte[] getQ() {
        return q;
    }

    @Override
    public String getMessageName() {
        return "SSH_MSG_KEX_ECDH_INIT(30)";
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() + SshBuffer.getStringSize(q);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(q);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);

        // Q is never printed. At level 5 or more it appears only as a placeholder, and below 5 it
        // is not listed.
        if (level >= 5) {
            visitor.visit("q", "<omitted>");
        }
    }

    public static KexECDHInitMessage read(SshBuffer buffer) {
        return new KexECDHInitMessage(buffer.getString());
    }
}
