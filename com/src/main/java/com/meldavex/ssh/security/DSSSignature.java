/*
 * Holds a DSS signature as two 20-byte values, r and s, and gives them out in two forms:
 * getSignature returns a DER SEQUENCE of two INTEGERs, and getEncoded returns the SSH wire form, a
 * type-name string followed by a string holding the 40-byte r‖s blob.
 */
package com.meldavex.ssh.security;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;

class DSSSignature extends SshSignature
{
    private final byte[] r;
    private final byte[] s;

    DSSSignature(String type, byte[] r, byte[] s)
    {
        super(type);
        // Any length other than exactly 20 is rejected, because getEncoded copies fixed 20-byte
        // slices; the arrays are stored as given, not copied.
        if (r.length != 20) {
            throw new IllegalArgumentException("r must be 20 bytes in length");
        }
        if (s.length != 20) {
            throw new IllegalArgumentException("s must be 20 bytes in length");
        }
        this.r = r;
        this.s = s;
    }

    @Override
    public byte[] getSignature() throws IOException {
        ASN1EncodableVector v = new ASN1EncodableVector();
        // BigInteger(1, ...) reads the bytes as unsigned, so a value with its top bit set is still
        // encoded as a positive DER INTEGER.
        v.add(new ASN1Integer(new BigInteger(1, r)));
        v.add(new ASN1Integer(new BigInteger(1, s)));
        return new DERSequence(v).getEncoded("DER");
    }

    @Override
    public byte[] getEncoded()
    {
        // For a 40-byte blob, r fills bytes 0–19 and s fills bytes 20–39.
        byte[] signatureBlob = new byte[40];
        System.arraycopy(r, 0, signatureBlob, 0, 20);
        System.arraycopy(s, 0, signatureBlob, 20, 20);
        byte[] type = Message.convertToBytes(getType());
        // The array is sized to the two string sizes summed, so the two putString calls fill it
        // exactly.
        byte[] encodedSignature = new byte[SshBuffer.getStringSize(type) + SshBuffer.getStringSize(signatureBlob)];
        SshBuffer buffer = new SshBuffer(encodedSignature);
        buffer.putString(type);
        buffer.putString(signatureBlob);
        return encodedSignature;
    }
}
