package com.meldavex.ssh.message.kex.dhgex;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

/**
 * This class implements the SSH_MSG_KEX_DH_GEX_GROUP message of the
 * Diffie-Hellman group exchange.
 */
public class KexDHGEXGroupMessage extends KexDHGEXMessage {

    private final byte[] p; /* mpint */
    private final byte[] g; /* mpint */

    /**
     * Construct a new Kex DHGEX Group Message w/ a values for p and g.
     */
    public KexDHGEXGroupMessage(byte[] p, byte[] g) {
        // 31 is also KexDHMessage.SSH_MSG_KEXDH_REPLY, so the negotiated exchange method decides
        // which class decodes it.
        super(31);

        this.p = p;
        this.g = g;
    }

    /**
     * Get the value of p
     */
    public byte[] getP() {
        return p;
    }

    /**
     * Get the value of g.
     */
    public byte[] getG() {
        return g;
    }

    @Override
    public String getMessageName() {
        return "SSH_MSG_KEX_DH_GEX_GROUP(31)";
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() +
                SshBuffer.getMPIntSize(p) +
                SshBuffer.getMPIntSize(g);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        // p must precede g; read() takes its two mpints in that order.
        buffer.putMPInt(p);
        buffer.putMPInt(g);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        if (level >= 5) {
            visitor.visit("p", "<omitted>");
            // Group values are named but not shown.
            visitor.visit("g", "<omitted>");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static KexDHGEXGroupMessage read(SshBuffer buffer) {
        // Java evaluates arguments left to right, so the first mpint read becomes p.
        return new KexDHGEXGroupMessage(buffer.getMPInt(), buffer.getMPInt());
    }
}
