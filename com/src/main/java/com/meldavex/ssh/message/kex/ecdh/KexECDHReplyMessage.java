/*
 * Models the server's ECDH reply as three SSH strings in fixed order: host key blob K_S, ephemeral
 * key Q_S and signature. The constructor is private, so instances come only from read.
 * getPayloadSize, write and read must keep the same order and encoding.
 */
package com.meldavex.ssh.message.kex.ecdh;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;

public class KexECDHReplyMessage extends KexECDHMessage {

    private final byte[] publicKey; //K_S, server public key blob
    private final byte[] ephemeralPublicKey; //Q_S, ephemeral public key
    private final byte[] signature; 

    /**
     * Private so that, outside this class, a reply can only be obtained by parsing one from a
     * buffer.
     */
    private KexECDHReplyMessage(byte[] publicKey, byte[] Q_S, byte[] signature) {
        super(SSH_MSG_KEX_ECDH_REPLY);
        this.publicKey = publicKey;
        this.ephemeralPublicKey = Q_S;
        this.signature = signature;
    }

    /*
     *  K_S, server public key blob
     */
    public byte[] getPublicKeyBlob() {
        return publicKey;
    }

    /*
     *  Q_S, ephemeral public key
     */
    public byte[] getEphemeralPublicKey() {
        return ephemeralPublicKey;
    }

    public byte[] getSignature() {
        return signature;
    }


    @Override
    public String getMessageName() {
        return "SSH_MSG_KEXDH_REPLY(31)";
    }

    @Override
    public int getPayloadSize() {
        // The ephemeral key is sized as a string rather than an mpint, matching how write and read
        // encode it.
        return super.getPayloadSize() + 
                SshBuffer.getStringSize(publicKey) + 
                SshBuffer.getStringSize(ephemeralPublicKey) + 
                SshBuffer.getStringSize(signature);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(publicKey);
        buffer.putString(ephemeralPublicKey);
        buffer.putString(signature);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        String omitted = "<omitted>";
        super.visitFields(visitor, level);

        // Key and signature bytes are never printed. At level 5 or more each appears only as a
        // placeholder.
        if (level >= 5) {
            visitor.visit("public-key", omitted);
            visitor.visit("ephemeral-public-key", omitted);
            visitor.visit("signature", omitted);
        }
    }

    /**
     * Java evaluates arguments left to right, so the three getString calls consume K_S, Q_S and
     * the signature in wire order. Reordering them would silently swap fields.
     */
    public static KexECDHReplyMessage read(SshBuffer buffer) {
        return new KexECDHReplyMessage(
                buffer.getString(),
                buffer.getString(),
                buffer.getString());
    }

}
