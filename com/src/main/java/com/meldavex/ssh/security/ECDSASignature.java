/*
 * Holds an ECDSA signature, built from a raw r‖s blob, an SSH blob of two mpints, or a JCA DER
 * SEQUENCE. From it, getSignature gives the DER form and getEncoded gives the SSH form, type
 * string plus blob. The static helpers convert a raw SSH blob to DER on their own, with no
 * instance. getRsLength supplies the half-width for each curve name.
 */
package com.meldavex.ssh.security;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;

public class ECDSASignature extends SshSignature
{
    /**
     * r and s stay null when the raw-blob constructor gets an unsupported length; getSignature
     * checks for that.
     */
    private byte[] r;
    private byte[] s;
    private final byte[] blob;

    /**
     * Only blobs of 64, 96 or 132 bytes are split in half. Any other length leaves r and s null.
     */
    ECDSASignature(String type, byte[] blob)
    {
        super(type);
        this.blob = blob;

        // The blob holds r and s concatenated, each taking half of it.
        if (blob.length == 64) {
            // The halves match getRsLength: a 64-byte blob gives r = bytes 0–31 and s = bytes
            // 32–63, and a 132-byte blob splits at 66.
            r = Arrays.copyOfRange(blob, 0, 32);
            s = Arrays.copyOfRange(blob, 32, blob.length);
        }
        else if (blob.length == 96) {
            r = Arrays.copyOfRange(blob, 0, 48);
            s = Arrays.copyOfRange(blob, 48, blob.length);
        }
        else if (blob.length == 132) {
            r = Arrays.copyOfRange(blob, 0, 66);
            s = Arrays.copyOfRange(blob, 66, blob.length);
        }
    }

    /**
     * From the SSH signature blob of RFC 5656 3.1.2: mpint r followed by mpint s.
     */
    ECDSASignature(String type, SshBuffer buffer)
    {
        super(type);
        // r is read before s, so the buffer must hold them in that order; blob is then rebuilt as
        // mpints.
        r = buffer.getMPInt();
        s = buffer.getMPInt();
        blob = encodeBlob(r, s);
    }

    /**
     * From a JCA ECDSA signature, the DER SEQUENCE of the INTEGERs r and s.
     */
    ECDSASignature(String type, ASN1Sequence sequence)
    {
        super(type);
        // toByteArray adds a leading zero byte when the top bit is set, so r or s may be one byte
        // longer than the curve width.
        r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue().toByteArray();
        s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue().toByteArray();
        blob = encodeBlob(r, s);
    }

    private static byte[] encodeBlob(byte[] r, byte[] s)
    {
        // The array is sized for exactly two mpints, so the putMPInt calls fill it with no slack.
        byte[] blob = new byte[SshBuffer.getMPIntSize(r) + SshBuffer.getMPIntSize(s)];
        SshBuffer buffer = new SshBuffer(blob);
        buffer.putMPInt(r);
        buffer.putMPInt(s);
        return blob;
    }

    /**
     * The signature as JCA verifiers take it, a DER SEQUENCE of r and s. A blob that was not
     * split into r and s is returned as it is.
     */
    @Override
    public byte[] getSignature() throws IOException {
        if (r == null || s == null) {
            // The stored blob is cloned, so callers cannot alter it.
            return blob.clone();
        }
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(new BigInteger(1, r)));
        v.add(new ASN1Integer(new BigInteger(1, s)));
        return new DERSequence(v).getEncoded(ASN1Encoding.DER);
    }

    @Override
    public byte[] getEncoded()
    {
        // The blob is written as held: raw r‖s for the first constructor, mpints for the other
        // two.
        byte[] signatureBlob = blob;
        String algId = getType();
        byte[] type = Message.convertToBytes(algId);
        byte[] encodedSignature = new byte[SshBuffer.getStringSize(type) + SshBuffer.getStringSize(signatureBlob)];
        SshBuffer buffer = new SshBuffer(encodedSignature);
        buffer.putString(type);
        buffer.putString(signatureBlob);
        return encodedSignature;
    }

    /**
     * The internal array is returned as is, or null when the blob was not split.
     */
    public byte[] getR() {
        return r;
    }

    public byte[] getS() {
        return s;
    }

    public static byte[] convertSSHRawToASN1Der(byte[] signatureBlob, String ecAlgorithmType) throws UnsupportedSignatureEncodingException {
        int rsLength = getRsLength(ecAlgorithmType);
        // Only the last byte of each 4-byte length is read. For nistp256 with an r length of 33, r
        // begins at 4 + 33 − 32 = 5, skipping the leading zero byte.
        int rStartIndex = (signatureBlob[3] > rsLength ? 4 + signatureBlob[3] - rsLength : 4);
        // A shorter r gives a negative delta; with length 31, rEndIndex = 4 + 32 − 1 = 35.
        int rDelta = (rsLength > signatureBlob[3] ? signatureBlob[3] - rsLength : 0);
        int rEndIndex = rStartIndex+rsLength + rDelta;
        // The length of s starts at rEndIndex, so its last byte is at rEndIndex + 3; with
        // rEndIndex = 37, that byte is 40 and s begins at 41.
        int sStartIndex = (signatureBlob[rEndIndex+3] > rsLength ? 4 + (signatureBlob[rEndIndex+3] - rsLength) + rEndIndex : 4 + rEndIndex);
        int sEndIndex = signatureBlob.length;
        // BigInteger(1, …).toByteArray() turns the unsigned bytes into minimal two's-complement
        // form for ASN1Integer.
        byte[] r = new BigInteger(1, Arrays.copyOfRange(signatureBlob, rStartIndex, rEndIndex)).toByteArray();
        byte[] s = new BigInteger(1, Arrays.copyOfRange(signatureBlob, sStartIndex, sEndIndex)).toByteArray();
        byte[] der = convertToASN1Der(r, s);

        return der;
    }

    public static int getRsLength(String ecAlgorithmType) throws UnsupportedSignatureEncodingException{
        // Each curve maps to its coordinate width in bytes; any other name throws.
        if (ecAlgorithmType.equals("ecdsa-sha2-nistp256"))
            return 32;
        else if (ecAlgorithmType.equals("ecdsa-sha2-nistp384"))
            return 48;
        else if (ecAlgorithmType.equals("ecdsa-sha2-nistp521"))
            return 66;
        else
            throw new UnsupportedSignatureEncodingException("Invalid signature type: " + ecAlgorithmType);
    }

    public static byte[] convertToASN1Der(byte[] r, byte[] s) throws UnsupportedSignatureEncodingException {
        ASN1OutputStream derOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            derOutputStream = ASN1OutputStream.create(byteArrayOutputStream, ASN1Encoding.DER);
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(r));
            v.add(new ASN1Integer(s));
            derOutputStream.writeObject(new DERSequence(v));

            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException e) {
            // The cause is not attached, so only the message reaches the caller.
            throw new UnsupportedSignatureEncodingException("Could not convert EC signature to DER");
        }
        finally {
            if (derOutputStream != null) {
                try {
                    // A failure while closing is ignored, because the DER bytes have already been
                    // returned or the error is already being thrown.
                    derOutputStream.close();
                }
                catch (IOException e) {
                    // Ignore
                }
            }
        }
    }
}
