package com.meldavex.ssh.message.kex.dh;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

/**
 * This class implements the SSH_MSG_KEXDH_INIT message.
 */
public class KexDHInitMessage extends KexDHMessage {

    /**
     * Held already encoded as mpint bytes and written back unchanged.
     */
    private byte[] e; /* mpint */

    /**
     * Construct a new Kex DH Init Message w/ a value for e.
     */
    public KexDHInitMessage(byte[] e) {
        // Must agree with the code in the name from getMessageName().
        super(KexDHMessage.SSH_MSG_KEXDH_INIT);
        this.e = e;
    }

    /**
     * Get the value of e.
     */
    public byte[] getE() {
        return e;
    }

    @Override
    public String getMessageName() {
        return "SSH_MSG_KEXDH_INIT(30)";
    }

    @Override
    public int getPayloadSize() {
        // Size comes from the same mpint encoding write() uses, so the two stay equal.
        return super.getPayloadSize() +
                SshBuffer.getMPIntSize(e);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putMPInt(e);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        if (level >= 5) {
            // Only the field name is reported; the value itself is never passed to the visitor.
            visitor.visit("e", "<omitted>");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static KexDHInitMessage read(SshBuffer buffer) {
        return new KexDHInitMessage(buffer.getMPInt());
    }
}
