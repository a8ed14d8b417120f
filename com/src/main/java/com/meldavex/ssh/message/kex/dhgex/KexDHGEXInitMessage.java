package com.meldavex.ssh.message.kex.dhgex;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

/**
 * This class implements the SSH_MSG_KEX_DH_GEX_INIT message of the
 * Diffie-Hellman group exchange.
 */
public class KexDHGEXInitMessage extends KexDHGEXMessage {

    private final byte[] e; /* mpint */

    /**
     * Construct a new Kex DHGEX Init Message w/
     * a value for e (g^x mod p, where x is the client's random exponent)
     */
    public KexDHGEXInitMessage(byte[] e) {
        // 32 is also KexDHMessage.SSH_MSG_KEXDH_INIT; the two formats match, but the negotiated
        // method picks the class.
        super(32);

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
        return "SSH_MSG_KEX_DH_GEX_INIT(32)";
    }

    @Override
    public int getPayloadSize() {
        // Sized with the same mpint encoding that write() uses.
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
            // e is named but its value is never given to the visitor.
            visitor.visit("e", "<omitted>");
        }
    }

    /**
     * Expects the buffer positioned just past the message number.
     */
    public static KexDHGEXInitMessage read(SshBuffer buffer) {
        return new KexDHGEXInitMessage(buffer.getMPInt());
    }
}
