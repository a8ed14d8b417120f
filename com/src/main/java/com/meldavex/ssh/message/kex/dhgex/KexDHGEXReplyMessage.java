package com.meldavex.ssh.message.kex.dhgex;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

/**
 * This class implements the SSH_MSG_KEX_DH_GEX_REPLY message of the
 * Diffie-Hellman group exchange.
 */
public class KexDHGEXReplyMessage extends KexDHGEXMessage {

    /**
     * The host key blob travels as an SSH string.
     */
    private final byte[] publicKey; // Stored as an SSH blob
    private final byte[] f; /* mpint, server public DH value */
    private final byte[] signature;

    public KexDHGEXReplyMessage(byte[] publicKey, byte[] f, byte[] signature) {
        // 33 has no counterpart in the plain DH exchange, though the field layout matches
        // KexDHReplyMessage.
        super(33);
        this.publicKey = publicKey;
        this.f = f;
        this.signature = signature;
    }

    public byte[] getPublicKeyBlob() {
        return publicKey;
    }

    public byte[] getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public String getMessageName() {
        return "SSH_MSG_KEX_DH_GEX_REPLY(33)";
    }

    @Override
    public int getPayloadSize() {
        // Must match write(): two strings around one mpint.
        return super.getPayloadSize() +
                SshBuffer.getStringSize(publicKey) +
                SshBuffer.getMPIntSize(f) +
                SshBuffer.getStringSize(signature);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);

        // Order on the wire is host key, f, signature; read() depends on it.
        buffer.putString(publicKey);
        buffer.putMPInt(f);
        // signature is sent as an "SSH buffer blob", so it sends a size, which means we can use putString
        buffer.putString(signature);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        if (level >= 5) {
            visitor.visit("public-key", "<omitted>");
            visitor.visit("f", "<omitted>");
            visitor.visit("signature", "<omitted>");
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public static KexDHGEXReplyMessage read(SshBuffer buffer) {
        // Java evaluates arguments left to right, so the reads follow write()'s field order.
        return new KexDHGEXReplyMessage(buffer.getString(), buffer.getMPInt(), buffer.getString());
    }
}
