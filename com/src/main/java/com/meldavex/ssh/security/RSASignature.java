/*
 * Holds an RSA signature value s. getSignature returns a copy of s, and getEncoded wraps s in the
 * SSH form of a type string plus a blob string.
 */
package com.meldavex.ssh.security;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

class RSASignature extends SshSignature
{
    private final byte[] s;

    RSASignature(String type, byte[] s)
    {
        super(type);
        this.s = s;
    }

    @Override
    public byte[] getSignature() {
        return s.clone();
    }

    @Override
    public byte[] getEncoded()
    {
        byte[] signatureBlob = s;
        String algId = getType();
        // The x509v3 key types map to their plain algorithm names, so the encoded signature names
        // the base algorithm rather than the certificate type.
        if (algId.equals("x509v3-rsa2048-sha256")) {
            algId = "rsa2048-sha256";
        } else if (algId.equals("x509v3-ssh-rsa")) {
            algId = "ssh-rsa";
        } else if (algId.equals("x509v3-ssh-dss")) {
            algId = "ssh-dss";
        }
        byte[] type = Message.convertToBytes(algId);
        byte[] encodedSignature = new byte[SshBuffer.getStringSize(type) + SshBuffer.getStringSize(signatureBlob)];
        SshBuffer buffer = new SshBuffer(encodedSignature);
        buffer.putString(type);
        buffer.putString(signatureBlob);
        return encodedSignature;
    }
}
